/*
 * Holds an integer grid position (x, y) and offers static helpers that measure a set of positions:
 * their inclusive width and height in grid cells, and their smallest x or y. Each helper comes in
 * an array form and an ArrayList form with the same logic. Block.loadData uses the array forms of
 * findLeft and findTop for its original position and calcWidth and calcHeight for its size in
 * grids.
 */
package com.talderex.block.puzzles.elements;

import java.util.ArrayList;

/**
 * Grid coordinate in a block chart
 *
 */
public class Coordinate {
    public int x;
    public int y;

    public Coordinate() { }

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * This takes a Coordinate rather than an Object, so it overloads Object.equals instead of
     * overriding it; calls typed as Object and hash-based collections still compare by identity.
     */
    public boolean equals(Coordinate c) {
        return c != null && c.x == this.x && c.y == this.y;
    }

    // calculate a series of coordinates' width in grids
    public static int calcWidth(ArrayList<Coordinate> coors) {
        // A null or empty list measures 0 wide.
        if (coors == null || coors.size() == 0)
            return 0;

        int left = Integer.MAX_VALUE;
        int right = 0;
        int size = coors.size();
        for (int i = 0; i < size; i ++) {
            if (coors.get(i).x < left)
                left = coors.get(i).x;
            if (coors.get(i).x > right)
                right = coors.get(i).x;
        }
        // For x values 2, 3 and 5, left is 2 and right is 5, so the width is 5 - 2 + 1 = 4 cells.
        return right - left + 1; // +1 cause right and left both are inclusive
    }

    public static int calcWidth(Coordinate[] coors) {
        if (coors == null || coors.length == 0)
            return 0;

        int left = Integer.MAX_VALUE;
        int right = 0;
        int size = coors.length;
        for (int i = 0; i < size; i ++) {
            if (coors[i].x < left)
                left = coors[i].x;
            if (coors[i].x > right)
                right = coors[i].x;
        }
        return right - left + 1;
    }

    // calculate a series of coordinates' height in grids
    public static int calcHeight(ArrayList<Coordinate> coors) {
        if (coors == null || coors.size() == 0)
            return 0;

        int top = Integer.MAX_VALUE;
        int bottom = 0;
        int size = coors.size();
        for (int i = 0; i < size; i ++) {
            if (coors.get(i).y < top)
                top = coors.get(i).y;
            if (coors.get(i).y > bottom)
                bottom = coors.get(i).y;
        }
        return bottom - top + 1;
    }

    public static int calcHeight(Coordinate[] coors) {
        // A null or empty array measures 0 high.
        if (coors == null || coors.length == 0)
            return 0;

        int top = Integer.MAX_VALUE;
        int bottom = 0;
        int size = coors.length;
        for (int i = 0; i < size; i ++) {
            if (coors[i].y < top)
                top = coors[i].y;
            if (coors[i].y > bottom)
                bottom = coors[i].y;
        }
        // For y values 1 and 1, top and bottom are both 1, so one row gives a height of 1.
        return bottom - top + 1;
    }

    // Find the left-most coordinate in a series
    public static int findLeft(Coordinate[] coors) {
        // Only null returns 0 here; an empty array skips the loop and returns Integer.MAX_VALUE.
        if (coors == null)
            return 0;

        int ret = Integer.MAX_VALUE;
        for (Coordinate c : coors) {
            if (ret > c.x)
                ret = c.x;
        }

        return ret;
    }

    public static int findLeft(ArrayList<Coordinate> coors) {
        // Unlike the array form, an empty list also returns 0.
        if (coors == null || coors.size() == 0)
            return 0;

        int ret = Integer.MAX_VALUE;
        for (Coordinate c : coors) {
            if (ret > c.x)
                ret = c.x;
        }

        return ret;
    }

    // Find the top-most coordinate in a series
    public static int findTop(Coordinate[] coors) {
        if (coors == null)
            return 0;

        int ret = Integer.MAX_VALUE;
        for (Coordinate c : coors) {
            if (ret > c.y)
                ret = c.y;
        }

        return ret;
    }

    public static int findTop(ArrayList<Coordinate> coors) {
        if (coors == null || coors.size() == 0)
            return 0;
        int ret = Integer.MAX_VALUE;
        for (Coordinate c : coors) {
            if (ret > c.y)
                ret = c.y;
        }

        return ret;
    }
}
