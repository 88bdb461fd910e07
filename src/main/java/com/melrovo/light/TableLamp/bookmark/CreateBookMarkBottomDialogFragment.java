/*
 * Shows a bottom sheet for adding a bookmark or editing the page of an existing one, and hands the
 * result to the host activity through ItemClickListener. newInstance sets the class-wide static
 * mode and bookmark before the fragment exists. onAttach takes the host as both listener and
 * context, and onViewCreated wires the inputs. onStart widens the sheet on tablets and large
 * screens. Two buttons step the page field, and save calls addBookmark or updateBookmark depending
 * on the mode.
 */
package com.melrovo.light.TableLamp.bookmark;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import model.Bookmark;

import storage.SettingsStore;

import device.TabletDetector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CreateBookMarkBottomDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    ConstraintLayout layout = null;
    TextView titleView = null;
    ImageView iconView = null;
    private SettingsStore settingsStore;
    private Context hostContext;


    /**
     * Mode and bookmark are stored in static fields, so every instance shares them and the most
     * recent call decides what any instance shows. editedBookmark must be non-null whenever
     * editMode is true, because onViewCreated reads from it.
     */
    public static CreateBookMarkBottomDialogFragment newInstance(Boolean editMode , Bookmark bookmark) {
        CreateBookMarkBottomDialogFragment.editMode = editMode;
        CreateBookMarkBottomDialogFragment.editedBookmark = bookmark;
        return new CreateBookMarkBottomDialogFragment();
    }

    static Boolean editMode = false;
    static Bookmark editedBookmark ;




    private EditText nameInput;
    private EditText pageInput;
    private Button decreaseButton, increaseButton;

    @Override
    public void onStart() {
        super.onStart();
        TabletDetector tabletDetector = new TabletDetector();
        boolean tablet = tabletDetector.isTablet(hostContext);
        boolean largeScreen = tabletDetector.isLargeScreen(hostContext);

        if (tablet || largeScreen) {
            // The cast holds because onCreateDialog returns the BottomSheetDialog built by the
            // superclass; the null check covers the case where there is no dialog.
            AppCompatDialog dialog = (BottomSheetDialog) getDialog();
            if (dialog != null) {

                FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    // Remove background
                    bottomSheet.setBackgroundResource(android.R.color.transparent);

                    // Set the width of the bottom sheet to match parent width
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    bottomSheet.setLayoutParams(layoutParams);

                    // Side padding depends on the detected screen size
                    if (tablet) {
                        bottomSheet.setPadding(180, 0, 180, 0);
                        Log.e("Tablet", "7");
                    } else {
                        bottomSheet.setPadding(380, 0, 380, 0);
                        Log.e("Tablet", "7");
                    }
                }
            }
        }
    }

    BottomSheetDialog dialog;
    private final int defaultId = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        AppCompatButton saveButton = view.findViewById(ViewIds.saveButton);
        AppCompatButton cancelButton = view.findViewById(ViewIds.cancelButton);

        nameInput = view.findViewById(ViewIds.nameInput);
        pageInput = view.findViewById(ViewIds.pageInput);

        decreaseButton = view.findViewById(ViewIds.decreaseButton);
        increaseButton = view.findViewById(ViewIds.increaseButton);

        TextView bookNumber = view.findViewById(ViewIds.bookNameLabel);
        TextView bookNumber2 = view.findViewById(ViewIds.bookNameValue);
        TextView bookMarkDialogTitle = view.findViewById(ViewIds.dialogTitle);
        TextView bookPage2 = view.findViewById(ViewIds.pageLabel);



        // Default page for a new bookmark; edit mode overwrites it below.
        pageInput.setText("1");

        // Done closes the keyboard and consumes the action by returning true; any other action
        // returns false so the field keeps its normal handling.
        nameInput.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) (hostContext).getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                }
                return true;
            }
            return false;
        });


        // In edit mode the name cannot be edited: the input is hidden and the name is shown in the
        // two label views instead. The page label was anchored to the now-gone input, so its top
        // is reattached to the bottom of the name label.
        if(editMode){
            nameInput.setVisibility(View.GONE);
            ConstraintLayout constraintLayout = view.findViewById(ViewIds.bookmarkLayout);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            // Modify the top constraint of the child view
            constraintSet.connect(ViewIds.pageLabel, ConstraintSet.TOP, ViewIds.bookNameLabel, ConstraintSet.BOTTOM);
            constraintSet.applyTo(constraintLayout);
            bookMarkDialogTitle.setText(StringIds.editBookmarkTitle);
            // The hidden input still gets the name because the save handler reads the name from it
            // and passes it to updateBookmark.
            nameInput.setText(editedBookmark.getName());
            bookNumber.setVisibility(View.VISIBLE);
            bookNumber2.setVisibility(View.VISIBLE);
            bookNumber2.setText(editedBookmark.getName());
            pageInput.setText(editedBookmark.getPage());
            saveButton.setText(StringIds.update);
        }

        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: '5' becomes '4'. '1', '0' or an empty field parses to at most 1 and
                // only shows the toast, so this button itself never writes a page below 1.
                int value = 0;
                try {
                    value = Integer.parseInt(pageInput.getText().toString());
                } catch (NumberFormatException e) {
                    // an empty or non-numeric page counts as 0
                }
                // Stops at 1. Pressing decrease at 1 or below shows a toast and leaves the text
                // unchanged.
                if (value <= 1) {
                    Toast.makeText(hostContext, "Book page number can't be less than 1", Toast.LENGTH_SHORT).show();
                } else {
                    value -= 1;
                    pageInput.setText(value + "");
                }
            }
        });


        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound: '7' becomes '8', and an empty or non-numeric field counts as 0
                // and becomes '1'.
                int value = 0;
                try {
                    value = Integer.parseInt(pageInput.getText().toString());
                } catch (NumberFormatException e) {
                    // an empty or non-numeric page counts as 0
                }
                value += 1;
                pageInput.setText(value + "");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString();
                String page = pageInput.getText().toString();
                // The empty-name check applies only when adding, since in edit mode the name comes
                // from the pre-filled hidden input. The page text is passed on as typed, without
                // parsing.
                if (TextUtils.isEmpty(name) && !editMode) {
                    Toast.makeText(hostContext, "Please insert a Book Name first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An update closes the sheet at once, while an add leaves it open.
                if (editMode){
                    listener.updateBookmark(editedBookmark.getId(),name,page);
                    dismiss();
                }
                else{
                    listener.addBookmark( name, page);
                }
            }
        });
    }

    private ItemClickListener listener;
    /**
     * Callbacks the host activity must implement; the fragment only hands over the id and text and
     * stores nothing itself.
     */
    public interface ItemClickListener {
        void updateBookmark(int id, String name, String page);
        void addBookmark(String name, String page);
    }
    @Override
    public void onAttach(Context ctx) {
        // The context is kept for the toasts, the keyboard service and screen detection, which all
        // run after attach. A host that does not implement ItemClickListener fails here with a
        // RuntimeException rather than later on save.
        settingsStore = SettingsStore.getInstance(ctx);
        hostContext = ctx;
        super.onAttach(ctx);
        if (ctx instanceof ItemClickListener) {
            listener = (ItemClickListener) ctx;
        } else {
            throw new RuntimeException(ctx + " must implement ItemClickListener");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
        // attachToRoot is false because the dialog framework adds the returned view to the sheet
        // itself.
        View view = inflater.inflate(LayoutIds.bookmarkSheet, container, false);
        return view;
    }

    @Override
    public void onClick(View view) {
        Log.e("number", "clicked");
    }

    @Override
    public void onDetach() {
        // Clears the reference to the host so the fragment does not keep hold of the activity
        // after detach.
        super.onDetach();
        listener = null;
    }

}
