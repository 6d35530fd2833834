/*
 * Checks that SettingsActivity finishes at once while there is no "Document" directory beside the
 * app's files directory, and stays open once that directory has been created.
 */
package com.talderex.block.puzzles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DocumentCheckTest {

    @Test
    public void guardedScreenClosesWithoutTheDocumentEntryAndStaysWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        File document = new File(app.getFilesDir().getParent(), "Document");
        // The first half needs the directory to be absent, so that the activity sees it missing.
        assertFalse(document.exists());
        assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get().isFinishing());

        assertTrue(document.mkdirs());
        assertFalse(Robolectric.buildActivity(SettingsActivity.class).setup().get().isFinishing());
    }
}
