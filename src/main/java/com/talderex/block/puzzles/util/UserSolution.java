package com.talderex.block.puzzles.util;

import com.talderex.block.puzzles.elements.Coordinate;

import java.util.ArrayList;

/**
 * A container to hold user's solution to one level. This is used to store user's solution into shared 
 * preferences and retrieve it later on. 
 *
 */
public class UserSolution {
        
    /**
     * The separator must never occur in the numbers written; "$" is escaped in REGEX_SEPARATOR
     * because split() takes a regex.
     */
    private static final String SEPARATOR = "$";
    
    private static final String REGEX_SEPARATOR = "\\$";
    
    /* 
     * Starting from the 2nd number, the # of block positions should be a multiple of 3 because each 
     * block position should be represented by 3 numbers: id, x and y. 
     * 
     * Element index 0: the total number of blocks = N
     * Element index 1 - 3N: the ids x and y coordinates of the N blocks on the game screen, 
     * 
     * The last element is time taken by user to solve the level.      
     */  
    private final static int CAPACITY = 12;
    
    /**
     * Block ids and positions are parallel lists: index i of each belongs to the same block.
     */
    private ArrayList<Integer> mBlocksIds = new ArrayList<Integer>(CAPACITY);
    private ArrayList<Coordinate> mBlocksPositions = new ArrayList<Coordinate>(CAPACITY);
    
    private int mTimeTaken;

    /**
     * Flatten blocks positions and time taken in mTimeTaken to a String. The string is used to store 
     * user's solution into shared preferences. The string will be stored in a single key-value entry. 
     * 
     * Example: if a level is solved with 2 blocks and the time taken by user is 150, then the 
     * order of elements in the flattened string is as follows:
     * 
     * 2 
     * SEPARATOR 
     * bId1 
     * SEPARATOR 
     * bId1_x
     * SEPARATOR 
     * bId1_y 
     * SEPARATOR 
     * bId2
     * SEPARATOR 
     * bId2_x
     * SEPARATOR 
     * bId2_y 
     * SEPARATOR
     * 150 
     * 
     * Note that bId1/bId2 refers to the block id, bId1_x/bId2_y are the x coordinate for the blocks' 
     * position, similar as _y.
     * 
     * @return flattened string, or null if there is no block data.
     */
    public String flatten() {
        StringBuilder sb = new StringBuilder();
        int size = mBlocksIds.size();
        
        if (size != 0) {
            sb.append(size).append(SEPARATOR);
            for (int i = 0; i < size; i++) {
                sb.append(mBlocksIds.get(i)).append(SEPARATOR);
                sb.append(mBlocksPositions.get(i).x).append(SEPARATOR);
                sb.append(mBlocksPositions.get(i).y).append(SEPARATOR);
            }
            // The time is written last with no trailing separator, so unflatten() reads it from
            // the final element.
            sb.append(mTimeTaken);
            
            return sb.toString();
        } else {
            // An empty solution has no string form, so saving it stores null under its key.
            return null;
        }
    }

    /**
     * Reconstruct a UserSolution object from the provided string.
     * 
     * @param flattenedSolution provided string of flattened UserSolution.
     * @return A UserSolution object reconstructed from provided string.
     */
    public static UserSolution unflatten(String flattenedSolution) {
        if (flattenedSolution != null) {
            UserSolution solution = new UserSolution();
            
            // Two blocks yield 8 parts: count, 3 numbers per block, then the time at index 7.
            String[] splitted = flattenedSolution.split(REGEX_SEPARATOR);
            
            // Throws NumberFormatException or ArrayIndexOutOfBoundsException on malformed input;
            // no recovery is attempted.
            int size = Integer.valueOf(splitted[0]);
            for (int i = 0; i < size; i++) {
                solution.addBlockData(Integer.valueOf(splitted[i * 3 + 1]), 
                        new Coordinate(Integer.valueOf(splitted[i * 3 + 2]), Integer.valueOf(splitted[i * 3 + 3])));
            }
            
            int length = splitted.length;
            solution.setTimeTaken(Integer.valueOf(splitted[length - 1]));
            
            return solution;
        } else {
            return null;
        }
    }

    /**
     * Set time taken for the level.
     * 
     * @param timeTaken time taken by user to complete the level.
     */
    public void setTimeTaken(int timeTaken) {
        mTimeTaken = timeTaken;
    }
    
    /**
     * Add a new set of data (block id, block position) into this UserSolution.
     * 
     * @param blockId the id of the block added.
     * @param blockPosition The position of the block added
     */
    public void addBlockData(int blockId, Coordinate blockPosition) {
        if (blockPosition != null) {
            // A null position drops the block and its id, keeping both lists the same length.
            mBlocksIds.add(Integer.valueOf(blockId));
            // A copy is stored so later changes to the caller's Coordinate do not alter this
            // solution.
            mBlocksPositions.add(new Coordinate(blockPosition.x, blockPosition.y));
        }
    }
    
    /**
     * Get the time taken by user to solve given this solution. 
     * 
     * @return the time provided by user solving this solution.
     */
    public int getTimeTaken() {
        return mTimeTaken;
    }
    
    /**
     * Get all block ids.
     * 
     * @return all block ids.
     */
    public ArrayList<Integer> getBlockIds() {
        // Returns the internal list itself, so callers' changes alter this solution.
        return mBlocksIds;
    }
    
    /**
     * Get block positions of all blocks.
     * 
     * @return block positions of all blocks.
     */
    public ArrayList<Coordinate> getBlocksPositions() {
        return mBlocksPositions;
    }
}
