/*
 * Shows the user's message list under three tabs (all, individual, information), opens a chat on
 * tap and deletes messages on long press. onCreateView binds the views, builds ListAdapter over
 * the shared messages list and starts loadMessages, whose response populateMessages parses into
 * MessageItem objects. The adapter keeps every message but reports and draws only those matching
 * tabFilter, so a list position goes through toRealPosition before it indexes messages. A delete
 * either sends one request for the long-pressed row and removes that row locally on success, or
 * sends one request per matching row and reloads the whole list once pendingDeletes falls back to
 * zero.
 */
package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    public static final String TAG = "HomeFragment";

    @BindView(R.id.messageList)     ListView messageList;
    @BindView(R.id.btnAll)          TextView btnAll;
    @BindView(R.id.btnIndividual)   TextView btnIndividual;
    @BindView(R.id.btnInformation)  TextView btnInformation;

    private Unbinder unbinder;
    private ApiService service;
    private Context appContext;
    protected ListAdapter adapter;
    /**
     * Backing list for the adapter. ArrayAdapter works on this same list object, so clear, add and
     * adapter.remove all act on it. Indexes into it are real positions, not filtered ones.
     */
    private final List<MessageItem> messages = new ArrayList<>();
    /**
     * Real index of the row last long-pressed, read by deleteSelectedMessage after the user
     * confirms.
     */
    private int selectedPosition = 0;
    /**
     * Index of the checked entry in the delete choice dialog. As a field it lasts between dialogs,
     * so the last choice is preselected next time. 0 means delete only the pressed message.
     */
    private int deleteChoice = 0;
    // 0: all messages, 2: individual messages, 3: information messages
    private int tabFilter = 0;
    // Delete requests sent by deleteAllFiltered that have not answered yet.
    private int pendingDeletes = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and listeners when the view is destroyed; onCreateView binds
        // again if the fragment comes back from the back stack.
        unbinder.unbind();
    }

    @OnClick(R.id.btnReload)
    public void clickBtnReload() {
        // Passes reload=true, which loadMessages sends to the server as 1.
        loadMessages(true);
    }

    @OnItemClick(R.id.messageList)
    public void clickMessageList(int position) {
        // The list reports filtered positions, so the tapped position is first converted to an
        // index in messages.
        position = toRealPosition(position);

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        Fragment fragment;

        // Type 3 rows open SystemChatFragment with only the message id. Every other type opens
        // ChatFragment, which also gets the sender's id and the message type.
        if (messages.get(position).messageType == 3) {
            fragment = new SystemChatFragment();
        } else {
            fragment = new ChatFragment();
            args.putInt("userId", messages.get(position).userId);
            args.putInt("messageTypeCd", messages.get(position).messageType);
        }

        args.putLong("messageId", messages.get(position).messageId);
        fragment.setArguments(args);
        transaction.replace(R.id.container, fragment);
        // Adding to the back stack lets Back return to this list; its view is then created again,
        // which reloads the messages.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @OnClick({ R.id.btnAll, R.id.btnIndividual, R.id.btnInformation })
    public void clickTab(View view) {
        // Tapping the tab that is already active returns early, so the list is neither refreshed
        // nor scrolled back to the top.
        switch (view.getId()) {
            case R.id.btnAll:
                if (tabFilter == 0) {
                    return;
                } else {
                    tabFilter = 0;
                }
                break;
            case R.id.btnIndividual:
                if (tabFilter == 2) {
                    return;
                } else {
                    tabFilter = 2;
                }
                break;
            case R.id.btnInformation:
                if (tabFilter == 3) {
                    return;
                } else {
                    tabFilter = 3;
                }
                break;
        }
        updateTabLabels();
    }

    @OnItemLongClick(R.id.messageList)
    public boolean longClickMessageList(int position) {
        // Stored as a real index because the delete code reads messages directly.
        selectedPosition = toRealPosition(position);

        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.dialogMessage12))
            .setSingleChoiceItems(R.array.selectMessageDelete, deleteChoice, (dialog, checkedItem) ->
                deleteChoice = checkedItem)
            .setPositiveButton(getString(R.string.dialogYes), (dialog, which) -> {
                // Choice 0 deletes just the pressed message. Any other choice asks for
                // confirmation and then deletes every non-favorite message that the current tab
                // shows.
                if (deleteChoice == 0) {
                    deleteSelectedMessage();
                } else {
                    showDeleteDialog();
                }
            })
            .setNegativeButton(getString(R.string.dialogNo), null)
            .show();
        // Returning true consumes the long press, so the item click handler does not also run.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.home_fragment, viewGroup, false);
        unbinder = ButterKnife.bind(this, view);

        // Without an activity there is no service, context or adapter, and the bare view is
        // returned.
        if (getActivity() == null) {
            return view;
        }

        ((MainActivity) getActivity()).selectNavTab(0);
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerHome));
        ((MainActivity) getActivity()).setBackVisible(false);

        service = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();
        // The adapter must exist before updateTabLabels, which calls notifyDataSetChanged on it.
        // service and appContext must be set before loadMessages uses them.
        adapter = new ListAdapter(getActivity(), R.layout.message_list_item, messages);
        messageList.setAdapter(adapter);
        updateTabLabels();
        ((MainActivity) getActivity()).loadUnreadCount();
        // Passes reload=false; the list stays empty until the response arrives.
        loadMessages(false);
        ((MainActivity) getActivity()).loadNewsPopup();
        return view;
    }

    /**
     * The active tab uses a separate "On" string resource, read with getText rather than getString. It then
     * refreshes the list and scrolls to the top, because the filtered count changes with the tab.
     */
    private void updateTabLabels() {
        switch (tabFilter) {
            case 0:
                btnAll.setText(getText(R.string.textHomeAllOn));
                btnIndividual.setText(getString(R.string.textHomeIndividual));
                btnInformation.setText(getString(R.string.textHomeInformation));
                break;
            case 2:
                btnAll.setText(getString(R.string.textHomeAll));
                btnIndividual.setText(getText(R.string.textHomeIndividualOn));
                btnInformation.setText(getString(R.string.textHomeInformation));
                break;
            case 3:
                btnAll.setText(getString(R.string.textHomeAll));
                btnIndividual.setText(getString(R.string.textHomeIndividual));
                btnInformation.setText(getText(R.string.textHomeInformationOn));
                break;
        }
        adapter.notifyDataSetChanged();
        messageList.setSelection(0);
    }

    /**
     * Draws message rows over the shared messages list while hiding rows outside the current tab.
     * getCount and getView work in filtered positions and reach the underlying list through
     * toRealPosition.
     */
    public class ListAdapter extends ArrayAdapter<MessageItem> {

        public ListAdapter(Context context, int resource, List<MessageItem> items) {
            super(context, resource, items);
        }

        @Override
        public int getCount() {
            // Counts the rows the tab shows. For types [1, 3, 2, 3], tab 0 gives 4, tab 2 gives 2
            // (types 1 and 2) and tab 3 gives 2.
            int totalCount = messages.size();
            int filteredCount = 0;

            if (tabFilter == 0) {
                return totalCount;
            }

            for (int i = 0; i < totalCount; i++) {
                if ((tabFilter == 2 && messages.get(i).messageType != 3) ||
                    (tabFilter == 3 && messages.get(i).messageType == 3)) {
                    filteredCount++;
                }
            }

            return filteredCount;
        }

        @Override
        public long getItemId(int position) {
            // The id is the filtered position, not messageId.
            return position;
        }

        @Override
        public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as its tag, so views are looked up by
            // id only when a new row is inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.message_list_item,  parent,  false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // getItem indexes the full list, so the filtered position must be mapped first.
            MessageItem item = getItem(toRealPosition(position));
            if (item == null || getActivity() == null) {
                return convertView;
            }

            // An empty URL means there is no picture. A non-system row with gender 1 gets the
            // no_image_female drawable, and one with any other gender gets no_image_male. A type 3
            // row gets the information image.
            if (!item.thumbnailUrl.equals("")) {
                // Picasso loads the image asynchronously, fits it to the measured ImageView and
                // rounds it with a 50dp corner radius and no border.
                Picasso.with(getActivity())
                        .load(item.thumbnailUrl)
                        .transform(new RoundedTransformationBuilder().borderWidthDp(0.0F).cornerRadiusDp(50.0F).oval(false).build())
                        .fit().into(holder.thumbnail);
            } else {
                if (item.messageType != 3) {
                    if (item.gender == 1) {
                        holder.thumbnail.setImageResource(R.drawable.no_image_female);
                    } else {
                        holder.thumbnail.setImageResource(R.drawable.no_image_male);
                    }
                } else {
                    holder.thumbnail.setImageResource(R.drawable.thumbnail_info);
                }
            }
            holder.messageTime.setText(item.sentTime);

            // Both branches set every text because the row may be recycled. A system row blanks
            // the sender fields that a previous user row left behind.
            if (item.messageType != 3) {
                if (item.gender == 1) {
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.Pink1));
                } else {
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.Blue4));
                }
                holder.nickName.setText(item.nickName);
                // Shows the two user data parts joined with no separator.
                holder.userData.setText(item.userDataHead + item.userDataTail);
                holder.prefix.setText(item.prefix);

                // Attachment type 1 labels an image and 2 a video. Any other value, including the
                // default 0, clears the label.
                if (item.attachmentType == 1) {
                    holder.attachment.setText(getString(R.string.textAttachmentImage));
                } else if (item.attachmentType == 2) {
                    holder.attachment.setText(getString(R.string.textAttachmentVideo));
                } else {
                    holder.attachment.setText(null);
                }
            } else {
                holder.nickName.setText(null);
                holder.userData.setText(null);
                holder.prefix.setText(null);
                holder.attachment.setText(null);
            }

            holder.message.setText(item.body);

            // INVISIBLE keeps the unread marker's space in the layout. The favorite icon below
            // uses GONE and gives its space back.
            if (item.unread) {
                holder.unread.setVisibility(View.VISIBLE);
            } else {
                holder.unread.setVisibility(View.INVISIBLE);
            }

            // Highlighted rows draw the message text in Red1. populateMessages never sets
            // highlighted for type 3.
            if (item.highlighted) {
                holder.message.setTextColor(ContextCompat.getColor(getActivity(), R.color.Red1));
            } else {
                holder.message.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black1));
            }

            if (item.favorite) {
                holder.iconFavorite.setVisibility(View.VISIBLE);
            } else {
                holder.iconFavorite.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds one row's child views. The constructor fills the fields through the generated
         * ViewHolder binding.
         */
        public class ViewHolder {
            @BindView(R.id.thumbnail)     ImageView     thumbnail;
            @BindView(R.id.iconFavorite)  ImageView     iconFavorite;
            @BindView(R.id.nickName)      TextView      nickName;
            @BindView(R.id.messageTime)   TextView      messageTime;
            @BindView(R.id.userData)      TextView      userData;
            @BindView(R.id.message)       TextView      message;
            @BindView(R.id.prefix)        TextView      prefix;
            @BindView(R.id.attachment)    TextView      attachment;
            @BindView(R.id.unread)        ImageView     unread;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Fetches the whole message list for the stored one-time key. The second argument is 1 for a
     * reload and 0 otherwise. On success the rows are parsed and replace the list. A failed call
     * or a non-2xx response shows the activity's error dialog.
     */
    private void loadMessages(boolean reload) {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        service.getAllMessages(AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY"), reload ? 1 : 0)
                .enqueue(new Callback<String>() {

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                // The fragment may have been detached while the request ran; in that case nothing
                // is shown.
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> rows = AppUtils.splitTsvRows(response.body());
                    populateMessages(rows);
                    // Only this branch dismisses the progress dialog directly, after the list is
                    // filled.
                    AppUtils.dismissProgressDialog();
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Replaces messages with one MessageItem per non-empty row and reads the fields by column: 0
     * id, 1 type, 2 optional user id, 4 and 5 user data, 6 sent time, 8 thumbnail URL, 9 favorite,
     * 10 read flag, 11 highlight, 12 gender, 13 attachment type, 14 body, 16 nickname, 17 prefix.
     */
    private void populateMessages(ArrayList<ArrayList<String >> rows) {
        if (getActivity() == null) {
            return;
        }

        MessageItem item;
        ArrayList<String> fields;
        int size = rows.size();
        // The list is cleared first, so the parsed rows replace the previous contents instead of
        // adding to them.
        messages.clear();
        AppLog.debug("size", String.valueOf(size));
        for (int i = 0; i < size; i++) {
            fields = rows.get(i);
            // Empty rows are skipped. Any other row is read up to column 17, so it needs at least
            // 18 fields. A non-numeric id, type, user id or attachment field throws
            // NumberFormatException.
            if (fields.size() > 0) {
                item = new MessageItem();
                item.messageId         = Long.parseLong(fields.get(0));
                item.messageType       = Integer.parseInt(fields.get(1));
                // An empty user id column leaves userId at its default 0.
                if (fields.get(2).length() > 0) {
                    item.userId        = Integer.parseInt(fields.get(2));
                }
                item.nickName          = fields.get(16).trim();
                item.prefix            = fields.get(17).trim();
                item.userDataHead      = fields.get(4);
                item.userDataTail      = fields.get(5);
                // sentTime holds the relative text from formatTimeAgo, not the raw time.
                item.sentTime          = AppUtils.formatTimeAgo(fields.get(6), getActivity());
                item.body              = fields.get(14).trim();
                item.attachmentType    = Integer.parseInt(fields.get(13));
                item.thumbnailUrl      = fields.get(8);
                if (fields.get(9).equals("1")) {
                    item.favorite      = true;
                }
                // A read flag of "0" marks the item unread.
                if (fields.get(10).equals("0")) {
                    item.unread        = true;
                }
                // The highlight flag is ignored for type 3 rows, which are compared here as the
                // raw column text "3".
                if (fields.get(11).equals("1") && !fields.get(1).equals(String.valueOf(3))) {
                    item.highlighted   = true;
                }
                if (fields.size() > 12) {
                    item.gender        = Integer.parseInt(fields.get(12));
                }
                messages.add(item);
            }
        }
        // The adapter reads messages directly, so a notify is enough to redraw.
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the message at selectedPosition by its id and type. On SUCCESS it removes the item
     * through the adapter, which also removes it from messages. On FAILED it shows the server's
     * text from the second result field. Anything else shows the general error dialog.
     */
    private void deleteSelectedMessage() {
        String accessToken  = AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY");

        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        service.deleteMessages(accessToken, messages.get(selectedPosition).messageId, messages.get(selectedPosition).messageType)
                .enqueue(new Callback<String>() {

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> resultStr = AppUtils.parseResponse(response.body());
                    if (resultStr.size() != 0) {
                        if (resultStr.get(0).equals("SUCCESS")) {
                            AppUtils.dismissProgressDialog();
                            // selectedPosition is read again here, when the response arrives, so
                            // it must still point at the same message.
                            adapter.remove(messages.get(selectedPosition));
                            adapter.notifyDataSetChanged();
                            return;
                        } else if (resultStr.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, resultStr.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Asks again before the bulk delete. Only the positive button goes on; the negative button
     * just closes the dialog.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setMessage(getString(R.string.dialogMessage14))
            .setPositiveButton(getString(R.string.dialogYes), (dialog, which) -> deleteAllFiltered(dialog, which))
            .setNegativeButton(getString(R.string.dialogNo), null)
            .show();
    }

    /**
     * Sends a delete for each matching row through deleteMessage. The dialog arguments are not
     * used.
     */
    private void deleteAllFiltered(DialogInterface dialog, int i) {
        int size = messages.size();
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        for (int j = 0; j < size; j++) {
            // Matches the tab's filter as getCount does (tab 2: every type but 3).
            // Favorites are always skipped.
            if ((tabFilter == 0 || (tabFilter == 3) == (messages.get(j).messageType == 3)) && !messages.get(j).favorite) {
                deleteMessage(j);
            }
        }
        // The requests are only enqueued, so the progress dialog closes here; the reload starts
        // once the last delete response arrives.
        AppUtils.dismissProgressDialog();
        // When no delete was sent, no callback will bring the count to zero and reload, so the
        // reload happens here.
        if (pendingDeletes == 0) loadMessages(false);
    }

    /**
     * Deletes one message by real index without touching the local list; the last delete to answer
     * reloads it.
     */
    private void deleteMessage(int position) {
        String accessToken  = AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY");
        // Counted before enqueueing, so the total includes every request of the batch before any
        // answer is handled.
        pendingDeletes++;

        service.deleteMessages(accessToken, messages.get(position).messageId, messages.get(position).messageType)
                .enqueue(new Callback<String>() {

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) {
                    return;
                }
                // The count drops before the error is shown, so a failing request still lets the
                // final reload happen.
                if (--pendingDeletes == 0) loadMessages(false);
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) {
                    return;
                }
                // Decremented first, so the reload starts whatever this response holds. For three
                // matching rows, the third answer to arrive triggers loadMessages.
                if (--pendingDeletes == 0) loadMessages(false);
                if (response.isSuccessful()) {
                    ArrayList<String> resultStr = AppUtils.parseResponse(response.body());
                    if (resultStr.size() != 0) {
                        if (resultStr.get(0).equals("SUCCESS")) {
                            return;
                        } else if (resultStr.get(0).equals("FAILED")) {
                            // FAILED shows the server text for this one message, while the other
                            // deletes in the batch carry on.
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, resultStr.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    // Maps a position in the tab-filtered list to its index in messages.
    public int toRealPosition(int position) {
        // Tab 0 shows every row, so its positions are already real.
        if (tabFilter == 0) {
            return position;
        }

        int total = messages.size();
        int currentPositionFiltered = 0;

        // Walks messages and counts matching rows until the count equals position. For types [1,
        // 3, 2, 3], position 1 returns 3 on tab 3 and 2 on tab 2.
        for (int i = 0; i < total; i++) {
            if ((tabFilter == 2 && messages.get(i).messageType != 3) ||
                (tabFilter == 3 && messages.get(i).messageType == 3)) {
                if (currentPositionFiltered == position) {
                    return i;
                }
                currentPositionFiltered++;
            }
        }

        // When position is beyond the matching rows, the number of matching rows is returned.
        return currentPositionFiltered;
    }

    /**
     * One parsed row of the message list. The defaults cover fields that populateMessages sets
     * only under conditions: userId, favorite, unread and highlighted.
     */
    static class MessageItem {
        long            messageId   = 0;
        int             messageType;
        String          nickName;
        String          userDataHead;
        String          userDataTail;
        String          sentTime;
        String          prefix   = "";
        int             userId   = 0;
        String          body;
        int             gender;
        int             attachmentType = 0;
        String          thumbnailUrl;
        boolean         favorite    = false;
        boolean         unread      = false;
        boolean         highlighted = false;
    }
}
