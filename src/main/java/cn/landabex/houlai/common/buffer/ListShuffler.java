/*
 * Reorders a string list in place by swapping each position with a random position anywhere in the
 * list, then writing the array back into the same list object.
 */
package cn.landabex.houlai.common.buffer;

import java.util.ArrayList;
import java.util.Random;

public class ListShuffler {
    public static void shuffle(ArrayList<String> myList) {
        int size = myList.size();
        String[] myStringArray = myList.toArray(new String[size]);
        String temp;

        Random rand = new Random();
        for (int i = 0; i < size; i++) {
            int randomPosition = rand.nextInt(size);
            temp = myStringArray[i];
            myStringArray[i] = myStringArray[randomPosition];
            myStringArray[randomPosition] = temp;
        }

        // Clearing and re-adding keeps the caller's list instance. An empty list leaves both loops
        // idle.
        myList.clear();

        for (int i = 0; i < size; i++) {
            myList.add(myStringArray[i]);
        }
    }
}
