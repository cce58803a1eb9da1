/*
 * Shows the rows of a Cursor as a scrolling contact list, grouped under letter headers. For each
 * row it reads a name, an optional photo and an id, and works out whether the row starts a new
 * letter. It then passes the results to ContactItemViewHolder.bind. swapCursor replaces the cursor
 * and redraws the list, and a null cursor gives an empty list.
 */
package com.quavilor.android.activities.invite.adapters;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavilor.android.R;
import com.quavilor.android.activities.invite.adapters.holders.ContactItemViewHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactAdapter extends RecyclerView.Adapter {
  /**
   * Not closed here; the caller that supplied the cursor keeps ownership of it.
   */
  private Cursor cursor;

  public ContactAdapter(Cursor cursor) {
    this.cursor = cursor;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
    return ContactItemViewHolder.create(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ContactItemViewHolder) {
      ContactItemViewHolder contactItemViewHolder = (ContactItemViewHolder) holder;

      // With a null cursor getItemCount returns 0, so this branch is normally only reached with a
      // cursor present.
      if (cursor != null) {
        String letter = null;
        cursor.moveToPosition(position);
        // Column 2 is read as the display name and must be non-null and non-empty, because
        // substring(0, 1) needs at least one character.
        String name = cursor.getString(2);
        String letterCurrent = name.substring(0, 1).toUpperCase();
        Uri photoUri = null;
        // A non-null column 4 counts as "has a photo". The photo URI is then built from the
        // contact id in column 0.
        if (cursor.getString(4) != null) {
          photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
        }

        // Show the section letter only when it differs from the previous row's
        if (position > 0) {
          // Reading the previous row leaves the cursor on position - 1, which is harmless because
          // each bind starts with moveToPosition. For names Anna, Ben and Bob the headers come out
          // as A, B, and none.
          cursor.moveToPosition(position - 1);
          String letterPrevious = cursor.getString(2).substring(0, 1).toUpperCase();

          if (!letterCurrent.equals(letterPrevious)) {
            letter = letterCurrent;
          }
        } else {
          letter = letterCurrent;
        }

        if (letter != null) {
          // Only single letters A to Z count as headers. A name starting with "1" or "É" shows no
          // header and joins the surrounding section.
          Pattern p = Pattern.compile("[A-Z]");
          Matcher m = p.matcher(letter);
          if (!m.matches()) {
            letter = null;
          }
        }
        // isFirst lets the holder hide the divider above the very first header.
        contactItemViewHolder.bind(letter, name, photoUri, position == 0);
      }
    }
  }

  @Override
  public int getItemCount() {
    return cursor == null ? 0 : cursor.getCount();
  }

  /**
   * The list is redrawn for any new cursor; a null one empties it.
   */
  public void swapCursor(Cursor cursor) {
    this.cursor = cursor;
    notifyDataSetChanged();
  }
}
