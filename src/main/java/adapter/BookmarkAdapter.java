/*
 * Each Bookmark in the list is bound to an inflated row, and both row actions open dialogs built
 * from custom layouts. Edits and deletions go to BookmarkViewModel, which writes off the main
 * thread. The adapter never calls a notify method, so new rows show only when the caller supplies
 * new data. A deletion also lowers the count in PrefsStore as soon as the delete is queued, before
 * the write has run.
 */
package adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.R;

import java.util.List;

import app.prefs.PrefsStore;
import bookmarkdata.BookmarkViewModel;
import model.Bookmark;

/**
 * Lists the bookmarks' titles and pages. A row's Edit changes the page, Delete removes the
 * bookmark after a confirmation and lowers the count that More's badge shows.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkHolder> {
    /**
     * Used for resources, for inflating both dialogs and for the toast; PrefsStore gets its
     * application context.
     */
    private final Context context;
    /**
     * Held by reference and read only through get and size, so rows follow whatever this list
     * holds when they bind.
     */
    private final List<Bookmark> bookmarks;
    private final BookmarkViewModel viewModel;
    /**
     * When true, the last row gets no extra bottom margin for the banner.
     */
    private final boolean adsRemoved;

    public BookmarkAdapter(Context context, List<Bookmark> bookmarks, BookmarkViewModel viewModel, boolean adsRemoved) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.viewModel = viewModel;
        this.adsRemoved = adsRemoved;
    }

    @Override
    public BookmarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params, which onBindViewHolder casts to MarginLayoutParams.
        return new BookmarkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark, parent, false));
    }

    @Override
    public void onBindViewHolder(BookmarkHolder holder, int position) {
        // Both listeners capture this same instance, so the page dialog changes the object that is
        // in the list.
        Bookmark bookmark = bookmarks.get(position);
        holder.title.setText(bookmark.getName());
        holder.page.setText(context.getResources().getString(R.string.page_value, bookmark.getPage()));
        holder.edit.setOnClickListener(v -> showPageDialog(bookmark));
        holder.delete.setOnClickListener(v -> showDeleteDialog(bookmark));

        // Leave room at the bottom of the last row for the banner, as the other lists do
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Holders are recycled, so a holder that was once the last row must lose its banner margin
        // when it binds to any other position.
        params.bottomMargin = 0;
        if (position == bookmarks.size() - 1 && !adsRemoved) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Height in dp: 1920 px at density 3 gives 640 dp, which is over 400 and not over 720,
            // so the smaller banner height is used; at 400 dp or less no margin is added.
            float dpHeight = metrics.heightPixels / metrics.density;
            if (dpHeight > 720)
                params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.smart_banner_height_xxhd);
            else if (dpHeight > 400)
                params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.smart_banner_height);
        }
        // Setting the params again makes the row lay out with the new margin.
        holder.itemView.setLayoutParams(params);
    }

    /**
     * The add dialog with the title fixed: only the page changes. An empty page is stored as "0".
     */
    private void showPageDialog(Bookmark bookmark) {
        // No parent yet, since the view is handed to the dialog builder below.
        View view = LayoutInflater.from(context).inflate(R.layout.add_bookmark_alert_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.customAlertDialog).setView(view).create();
        EditText titleInput = view.findViewById(R.id.formBookTitle);
        EditText numberInput = view.findViewById(R.id.formBookNumber);
        titleInput.setText(bookmark.getName());
        // The disabled title field and the counter, which shows the title's length, match the add
        // dialog, but only the page can change.
        titleInput.setEnabled(false);
        ((TextView) view.findViewById(R.id.textCount)).setText(String.valueOf(bookmark.getName().length()));
        numberInput.setText(bookmark.getPage());
        view.findViewById(R.id.alertDialogCancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.alertDialogOk).setOnClickListener(v -> {
            String page = numberInput.getText().toString();
            // A cleared field is stored as "0" and any other text is stored as typed, for example
            // "12"; nothing else checks it.
            bookmark.setPage(page.length() == 0 ? "0" : page);
            // The same instance, with its id, goes to the update, which finds the row by that id.
            viewModel.updateBookmark(bookmark);
            // The toast shows once the update is queued, not after the write finishes.
            Toast.makeText(context, context.getResources().getString(R.string.bookmark_updated), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Confirmation dialog naming the bookmark; Cancel only dismisses it.
     */
    private void showDeleteDialog(Bookmark bookmark) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_alert_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.customAlertDialog).setView(view).create();
        ((TextView) view.findViewById(R.id.alertDialogHeading)).setText(R.string.delete_bookmark);
        ((TextView) view.findViewById(R.id.alertDialogDesc)).setText(context.getResources().getString(R.string.delete_bookmark_message, bookmark.getName()));
        view.findViewById(R.id.alertDialogCancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.alertDialogOk).setOnClickListener(v -> {
            viewModel.deleteBookMark(bookmark);
            // The count drops right after the delete is queued, whatever the write's outcome.
            PrefsStore.getInstance(context.getApplicationContext()).decrementBookmarkCount();
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // One row for each list entry; an empty list shows no rows.
        return bookmarks.size();
    }

    /**
     * Looks up the four row views once per holder, so binding only sets text and listeners.
     */
    public static class BookmarkHolder extends RecyclerView.ViewHolder {
        TextView title, page, edit, delete;

        public BookmarkHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.bookmarkTitle);
            page = itemView.findViewById(R.id.bookmarkPage);
            edit = itemView.findViewById(R.id.bookmarkEdit);
            delete = itemView.findViewById(R.id.bookmarkDelete);
        }
    }
}
