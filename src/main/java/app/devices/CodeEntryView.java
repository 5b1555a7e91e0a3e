/*
 * Shows a row of boxes for a short code and takes typing through one EditText laid over them, so
 * each box holds one character of the input's text. rebuild creates the frame, the optional dash,
 * the boxes and the input's settings and listeners, then updateCells copies the text into the
 * boxes. While the input has focus, updateCells also highlights the next empty box. cellCount and
 * showSeparator are read only by rebuild, so changing either needs another rebuild call.
 */
package app.devices;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import au.com.alleza.R;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import shared.CodeEntryFocusListener;

import vault.util.VaultUtils;

public final class CodeEntryView extends LinearLayout {
   /**
    * When true, rebuild puts a dash between the two halves of the boxes; it is read only at
    * rebuild time.
    */
   public boolean showSeparator;
   public Function1 onComplete;
   public final LinearLayout cellRow;
   public final EditText input;
   /**
    * Holds the box TextViews in display order without the dash, so character i of the text maps to
    * cells.get(i).
    */
   public final ArrayList cells;
   /**
    * Sets both the number of boxes and the input's maximum length; the constructor sets it to 6
    * before the first rebuild.
    */
   public int cellCount;

   public CodeEntryView(FragmentActivity activity) {
      super(activity, null);
      this.cellCount = 6;
      this.cellRow = new LinearLayout(activity);
      this.input = new EditText(activity);
      this.cells = new ArrayList();
      this.setOrientation(1);
      this.setLayoutParams(new LayoutParams(-1, -2));
      this.rebuild();
   }

   public final void rebuild() {
      // cellRow and input are kept across rebuilds, so each is detached from its earlier parent
      // first. A view that has a parent cannot be added again, and removeAllViews only drops the
      // old frame, which still holds both views.
      this.removeAllViews();
      LinearLayout cellRow = this.cellRow;
      cellRow.removeAllViews();
      ViewParent rowParent = cellRow.getParent();
      ViewParent candidate = rowParent;
      if (!(rowParent instanceof ViewGroup)) {
         candidate = null;
      }

      ViewGroup parent = (ViewGroup)candidate;
      if (parent != null) {
         parent.removeView(cellRow);
      }

      EditText input = this.input;
      ViewParent inputParent = input.getParent();
      candidate = inputParent;
      if (!(inputParent instanceof ViewGroup)) {
         candidate = null;
      }

      parent = (ViewGroup)candidate;
      if (parent != null) {
         parent.removeView(input);
      }

      // Cleared so the list holds only the boxes made below; the input's text survives because the
      // same EditText is reused.
      this.cells.clear();
      Context context = this.getContext();
      FrameLayout frame = new FrameLayout(context);
      this.addView(frame, new LayoutParams(-1, -2));
      cellRow.setOrientation(0);
      cellRow.setGravity(17);
      frame.addView(cellRow, new android.widget.FrameLayout.LayoutParams(-1, -2));
      int count = this.cellCount;

      for (int i = 0; i < count; ++i) {
         // The dash goes before the box at index cellCount / 2: with 6 boxes it sits after the
         // third, giving 3 – 3; with 5 boxes it sits after the second, giving 2 – 3.
         if (this.showSeparator && i == this.cellCount / 2) {
            Context separatorContext = this.getContext();
            TextView separator = new TextView(separatorContext);
            separator.setText((CharSequence)"–");
            separator.setTextColor(AppColors.MUTED_TEXT);
            separator.setTextSize(18.0F);
            separator.setGravity(17);
            Context viewContext = separator.getContext();
            Intrinsics.checkNotNullExpressionValue(viewContext, "getContext(...)");
            int width = VaultUtils.dpToPx(viewContext, 12);
            viewContext = separator.getContext();
            Intrinsics.checkNotNullExpressionValue(viewContext, "getContext(...)");
            separator.setLayoutParams(new LayoutParams(width, VaultUtils.dpToPx(viewContext, 54)));
            cellRow.addView(separator);
         }

         Context cellContext = this.getContext();
         TextView cell = new TextView(cellContext);
         cell.setGravity(17);
         cell.setTextColor(AppColors.CREAM);
         cell.setTextSize(20.0F);
         cell.setTypeface(cell.getTypeface(), 1);
         cell.setBackground(ContextCompat.getDrawable(cell.getContext(), R.drawable.bg_code_cell));
         Context viewContext = cell.getContext();
         Intrinsics.checkNotNullExpressionValue(viewContext, "getContext(...)");
         // Zero width with weight 1 gives every box an equal share of the row; each box is 54dp
         // tall with 3dp on each side.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, VaultUtils.dpToPx(viewContext, 54));
         params.weight = 1.0F;
         viewContext = cell.getContext();
         Intrinsics.checkNotNullExpressionValue(viewContext, "getContext(...)");
         params.setMarginStart(VaultUtils.dpToPx(viewContext, 3));
         viewContext = cell.getContext();
         Intrinsics.checkNotNullExpressionValue(viewContext, "getContext(...)");
         params.setMarginEnd(VaultUtils.dpToPx(viewContext, 3));
         cell.setLayoutParams(params);
         this.cells.add(cell);
         cellRow.addView(cell);
      }

      // Nearly transparent input laid over the cells; it receives the typed code.
      input.setBackground(null);
      input.setTextColor(0);
      input.setCursorVisible(false);
      input.setSingleLine(true);
      input.setInputType(145);
      input.setImportantForAutofill(2);
      input.setImeOptions(6);
      // Caps the text at cellCount characters, so the text never needs more boxes than exist.
      InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(this.cellCount)};
      input.setFilters(filters);
      input.setAlpha(0.02F);
      input.setPadding(0, 0, 0, 0);
      // Match-parent in both directions makes the input cover the whole row, so taps on any box
      // land on it.
      frame.addView(input, new android.widget.FrameLayout.LayoutParams(-1, -1));
      frame.setOnClickListener(new ViewClickListener(this, 0));
      cellRow.setOnClickListener(new ViewClickListener(this, 1));
      input.setOnFocusChangeListener(new CodeEntryFocusListener(2, this));
      input.setOnEditorActionListener(new DoneActionListener(this));
      input.addTextChangedListener(new InputWatcher(0, this));
      // Refreshes the boxes at once, so text kept in the reused input shows again after a rebuild.
      this.updateCells();
   }

   public final String getText() {
      Editable editable = this.input.getText();
      String text;
      if (editable != null) {
         text = editable.toString();
      } else {
         text = null;
      }

      if (text == null) {
         text = "";
      }

      return text;
   }

   public final void setText(String value) {
      Intrinsics.checkNotNullParameter(value, "value");
      EditText input = this.input;
      input.setText(value);
      Editable editable = input.getText();
      int cursor;
      if (editable != null) {
         cursor = editable.length();
      } else {
         cursor = 0;
      }

      // Moves the cursor to the end, so further typing appends after the new value.
      input.setSelection(cursor);
      this.updateCells();
   }

   public final Function1 getOnComplete() {
      return this.onComplete;
   }

   public final void setOnComplete(Function1 onComplete) {
      this.onComplete = onComplete;
   }

   public final void updateCells() {
      Editable editable = this.input.getText();
      String text;
      if (editable != null) {
         text = editable.toString();
      } else {
         text = null;
      }

      if (text == null) {
         text = "";
      }

      ArrayList cells = this.cells;
      int index = 0;
      int position = 0;

      for (int size = cells.size(); position < size; ++position) {
         Object element = cells.get(position);
         int next = index + 1;
         if (index < 0) {
            throw new ArithmeticException("Index overflow has happened.");
         }

         String value = "";
         TextView cell = (TextView)element;
         // Boxes past the end of the text are set to an empty string, so shorter text clears
         // characters left from before.
         if (index < text.length()) {
            value = String.valueOf(text.charAt(index));
         }

         cell.setText((CharSequence)value);
         boolean active;
         // Only the box at index text.length() is highlighted. With 6 boxes and text "12" that is
         // the third box; with all 6 filled no box is highlighted, and none is highlighted while
         // the input lacks focus.
         if (this.input.hasFocus() && index == text.length()) {
            active = true;
         } else {
            active = false;
         }

         cell.setBackground(ContextCompat.getDrawable(this.getContext(), active ? R.drawable.bg_code_cell_active : R.drawable.bg_code_cell));
         index = next;
      }

   }
}
