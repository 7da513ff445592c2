package com.gp.image.plugins;

/**
 *
 * CLASS: ImSUIVector
 * WHAT IS THIS:
 * The ImSUIVector class implements a vector of sorted, unique integers. 
 * 
 */
public final class ImSUIVector {
    
    private int count = 0;
    private int [] contents;

    /**
     *USAGE:create a new vector with a default initial capacity.
     */
    public ImSUIVector() {
        this(256);
    }

    /**
     * USAGE: creates a new vector with the specified initial capacity.
     */
    public ImSUIVector(int initialCapacity) {
        contents = new int[initialCapacity];
    }

    /**
     *USAGE: gets the value of an integer at a specified index.
     */
    public final int at(int index) {
        return contents[index];
    }

    /**
     *USAGE: returns entire contents of vector.
     */
    public int[] contents() {
        int[] out = new int[count];
        System.arraycopy(contents, 0, out, 0, count);
        return out;
    }

    private int indexForInsertion(int key) {
        if (count == 0) return 0;   
        int lowerIndex = 0;
        int upperIndex = count - 1;
        int index;
        while (lowerIndex <= upperIndex) {
            index = (upperIndex + lowerIndex) / 2;
            if (key < contents[index])
                upperIndex = index - 1;
            else
                lowerIndex = index + 1;
        }
        return lowerIndex;
    }

    /**
    *USAGE: returns the number of elements in the vector.
    */
    public final int size() {
        return count;
    }
    
    /**
    *USAGE: returns the index of the specified integer in the vector
    */
    public final int indexOf(int element) {
        int result = indexForInsertion(element) - 1;
        if (result >= 0) {
            if (contents[result] == element)
                return result;
        }
        return -1;
    }

    /**
    *USAGE: put the element in the vector if it isn't already there 
    */
    public void addElement(int element) {
        int i = indexForInsertion(element);
        if (i == 0 || contents[i - 1] != element) {
            if (contents.length <= count) {
                int[] tmpArray = new int[count * 2];
                System.arraycopy(contents, 0, tmpArray, 0, contents.length);
                contents = tmpArray;
            }
            if (i < count && contents.length - i > 1)
                System.arraycopy(contents, i, contents, i + 1, contents.length - i - 1);
            contents[i] = element;
            count++;
        }
    }

    /**
    *USAGE: compress the size of a vector. 
    */
    public final void compress(int nnewsize) { //allow to shrink only
        if (nnewsize >= count)
            return;
        int[] contents2 = new int[nnewsize];
        double factor = (double) count / nnewsize;
        for (int i = 0; i < nnewsize; i++)
            contents2[i] = contents[Math.min((int) (i * factor), count - 1)];
        contents = contents2;
        count = nnewsize;
    }
}
