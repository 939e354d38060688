/*
 * Callback contract reporting a move from oldPosition to newPosition as two ints.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface CallbackItemTouch {

    void itemTouchOnMove(int oldPosition,int newPosition);

}
