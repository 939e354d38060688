/*
 * Serves a generic list to a spinner and hides one entry from the dropdown, except in mode 2.
 * getCount drops one row, and getItem shifts positions at or past getSelectedIndex() up by one to
 * skip that entry, while get reads the raw list index. Modes other than 1, 2 and 3 treat the
 * elements as ActivitiesModel and return their names.
 */
package com.lorrelix.kriyoschool.swinnerLib;

import android.content.Context;

import com.lorrelix.kriyoschool.models.ActivitiesModel;

import java.util.List;

public class MaterialSpinnerAdapter<T> extends MaterialSpinnerBaseAdapter {

  private final List<T>     items;
  /**
   * Stays 0 when the two-argument constructor is used, which sends getItem and get down the
   * ActivitiesModel-name path.
   */
  int mode;

  public MaterialSpinnerAdapter(Context context, List<T> items) {
    super(context);
    this.items = items;
  }

  public MaterialSpinnerAdapter(Context context, List<T> items,int mode) {
    super(context);
    this.items = items;
    this.mode = mode;
  }

  @Override public int getCount() {
    int count = items.size();
    if (mode == 2) {
      return count;
    } else {
      // A one-element list keeps its single row instead of showing zero, and getItem's size != 1
      // check then leaves position 0 unshifted.
      if (count == 1) {
        return count;
      } else {
        return count - 1;
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override public T getItem(int position) {
    if (mode==1){
      // Example: with 4 items and a selected index of 1, positions 0, 1 and 2 map to items 0, 2
      // and 3.
      if (position >= getSelectedIndex() && items.size() != 1) {
        return items.get(position + 1);
      } else {
        return items.get(position);
      }
    } else {
      if (mode==2){
        return items.get(position);
      }else{
        if(mode==3){
          if (position >= getSelectedIndex() && items.size() != 1) {
            return items.get(position + 1);
          } else {
            return items.get(position);
          }
        } else {
          if (position >= getSelectedIndex() && items.size() != 1) {
            // Elements must be ActivitiesModel instances, or the cast throws ClassCastException;
            // the name is returned as T through an unchecked cast.
            return (T) ((ActivitiesModel)items.get(position + 1)).getName();
          } else {
            return (T) ((ActivitiesModel)items.get(position)).getName();
          }
        }
      }
    }
  }
  @SuppressWarnings("unchecked")
  @Override public T get(int position) {

    if (mode==1){
      return items.get(position);
    } else {
      if (mode==2){
        return items.get(position);
      } else {
        if(mode==3){
          return items.get(position);
        }else{
          return (T) ((ActivitiesModel)items.get(position)).getName();
        }
      }
    }
  }


  @Override public List<T> getItems() {
    return items;
  }

}
