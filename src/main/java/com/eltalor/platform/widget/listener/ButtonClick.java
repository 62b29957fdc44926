/*
 * Click callback given an int id that returns a boolean.
 */
package com.eltalor.platform.widget.listener;

public interface ButtonClick {
  public boolean onClick(final int id);
}
