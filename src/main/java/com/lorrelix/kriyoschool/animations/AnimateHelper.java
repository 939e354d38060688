/*
 * Contract for an animator that shows, hides and reports its show/hide state.
 */
package com.lorrelix.kriyoschool.animations;

public interface AnimateHelper {

    int STATE_HIDE = 0;
    int STATE_SHOW = 1;

    int getState();
    void show();
    void hide();
    void setMode(int mode);
    void setStartY(float y);
}
