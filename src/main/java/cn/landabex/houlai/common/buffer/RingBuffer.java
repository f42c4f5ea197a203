/*
 * Keeps a fixed number of ItemList entries in a circular array with one cursor, which push,
 * previous and next move and replace writes at.
 */
package cn.landabex.houlai.common.buffer;

public class RingBuffer {
    private ItemList[] items;
    private int capacity;
    private int index = 0;

    public RingBuffer(int p_capacity) {
        items = new ItemList[p_capacity];
        capacity = p_capacity;
    }

    public void push(ItemList obj) {
        // The cursor moves before the write, so with capacity 3 pushes land in slots 1, 2, 0 and
        // then 1 again. Adding capacity keeps previous non-negative: from 0, (-1 + 3) % 3 is 2.
        index = (++index + capacity) % capacity;
        items[index] = obj;
    }

    public void replace(ItemList obj) {
        items[index] = obj;
    }

    public ItemList previous() {
        index = (--index + capacity) % capacity;
        return items[index];
    }

    public ItemList next() {
        index = (++index + capacity) % capacity;
        return items[index];
    }
}
