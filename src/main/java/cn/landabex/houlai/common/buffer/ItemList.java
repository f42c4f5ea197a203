/*
 * Wraps a public, mutable list of strings; RingBuffer stores these as its entries.
 */
package cn.landabex.houlai.common.buffer;

import java.util.ArrayList;

public class ItemList {
    public ArrayList<String> items;
}
