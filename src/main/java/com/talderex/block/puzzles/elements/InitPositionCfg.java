package com.talderex.block.puzzles.elements;

/**
 * Where a block waits before it is played: the row r and the column c among the blocks of that row.
 */
public class InitPositionCfg {
    /**
     * Set through the constructor or directly; nothing here checks the range of r or c.
     */
    public int r;
    public int c;

    public InitPositionCfg(int r, int c) {
        this.r = r;
        this.c = c;
    }
}
