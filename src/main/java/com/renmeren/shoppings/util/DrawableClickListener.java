/*
 * Callback that reports which of a view's four compound drawables was clicked.
 */
package com.renmeren.shoppings.util;

public interface DrawableClickListener {

    public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }
    public void onClick(DrawablePosition target);
}
