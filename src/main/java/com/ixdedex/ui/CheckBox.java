/*
 * An image button that keeps its own checked flag, flips it on every click, and adds state_checked
 * to its drawable state so a state-list image can show the checked look. Clicks reach this view
 * first, which toggles and then forwards to any listener given to setOnClickListener.
 */
package com.ixdedex.ui;

import android.widget.CompoundButton.OnCheckedChangeListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;

public class CheckBox extends ImageButton implements Checkable, View.OnClickListener {
   public boolean checked;
   public View.OnClickListener clickListener;

   public CheckBox(Context ctx, AttributeSet attrs) {
      super(ctx, attrs);
      this.checked = false;
      // The view registers itself through super because the overridden setOnClickListener only
      // stores the caller's listener for forwarding.
      super.setOnClickListener(this);
   }

   public OnCheckedChangeListener getOnCheckedChangeListener() {
      return null;
   }

   @Override
   public final boolean isChecked() {
      return this.checked;
   }

   @Override
   public final void onClick(View v) {
      // Toggling before the forwarded callback means the outside listener already sees the new
      // value from isChecked.
      this.toggle();
      if(this.clickListener != null) {
         this.clickListener.onClick(v);
      }

   }

   public static final int[] checkedStateSet = new int[]{android.R.attr.state_checked};


   @Override
   public final int[] onCreateDrawableState(int extraSpace) {
      // One extra slot is requested so that state_checked can be merged into the array without
      // running out of room.
      int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
      if(this.checked) {
         View.mergeDrawableStates(drawableState, checkedStateSet);
      }

      return drawableState;
   }

   @Override
   public void setChecked(boolean aChecked) {
      if(this.checked != aChecked) {
         this.checked = aChecked;
         this.refreshDrawableState();
      }
   }

   public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {}

   @Override
   public void setOnClickListener(View.OnClickListener l) {
      this.clickListener = l;
   }

   @Override
   public final void toggle() {
      this.setChecked(!this.checked);
   }
}
