/*
 * Builds one flat list from the games, with a header row for each game followed by a row for each
 * of its radios. The adapter tracks which button each radio shows: download, cancel or delete. The
 * initial button comes from whether the radio's file exists. After that, setButtonState changes it
 * from download status updates and redraws the list. Each row's holder keeps the id of the radio
 * it currently shows. Its click listeners read that id when clicked and call the RadioManager to
 * download, cancel or delete that radio.
 */
package de.ts.grandtheftradio.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.ts.grandtheftradio.R;
import de.ts.grandtheftradio.shared.Game;
import de.ts.grandtheftradio.shared.Radio;
import de.ts.grandtheftradio.shared.RadioDownloader;
import de.ts.grandtheftradio.shared.RadioManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    private RadioManager radioManager;
    /**
     * Positions in this list are the RecyclerView positions. For example, a game with two radios
     * yields header, radio, radio at positions 0, 1 and 2.
     */
    private List<StationListEntry> allEntries;
    /**
     * Keyed by radio id. There is one entry for each radio added in the constructor, and
     * setButtonState may add entries for other ids.
     */
    private Map<Long, ButtonStatus> buttonStatus;

    public StationListAdapter(List<Game> games, RadioManager radioManager) {
        this.radioManager = radioManager;
        allEntries = new ArrayList<>();
        buttonStatus = new HashMap<>();

        for (Game game : games) {
            //add header
            String headerTitle = game.getName() + " (" + game.getYear() + ")";
            allEntries.add(new StationListEntry(headerTitle));

            // Radio ids are resolved through the manager, so each id must be known to it, or radio
            // is null and the next calls throw.
            for (Long radioId : game.getContainedRadios()) {
                Radio radio = radioManager.getRadio(radioId);

                //add radio entry
                allEntries.add(new StationListEntry(radio));

                //set button state
                ButtonStatus status;
                // A file already on disk counts as downloaded, so the row starts with a delete
                // button instead of download.
                if (radio.getFile().exists())
                    status = ButtonStatus.DELETE;
                else
                    status = ButtonStatus.DOWNLOAD;

                buttonStatus.put(radioId, status);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //load layout
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view;
        // Any view type other than VIEW_TYPE_ITEM gets the header layout.
        if (viewType == VIEW_TYPE_ITEM)
            view = inflater.inflate(R.layout.entry_station, parent, false);
        else
            view = inflater.inflate(R.layout.entry_header, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            Radio radio = allEntries.get(position).getRadio();
            viewHolder.setData(radio, buttonStatus.get(radio.getId()));
        } else {
            viewHolder.setDataHeader(allEntries.get(position).getHeaderTitle());
        }
    }

    @Override
    public int getItemCount() {
        return allEntries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header flag set by the entry's constructor decides the row type, and with it the
        // layout chosen in onCreateViewHolder.
        return allEntries.get(position).isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    public void setButtonState(long radioId, RadioDownloader.DownloadStatus downloadStatus) {
        ButtonStatus status;
        // SUCCESSFUL maps to DELETE and DOWNLOADING to CANCEL. Every other status falls through to
        // DOWNLOAD, so a failed or stopped download can be started again.
        switch (downloadStatus) {
            case SUCCESSFUL:
                status = ButtonStatus.DELETE;
                break;
            case DOWNLOADING:
                status = ButtonStatus.CANCEL;
                break;
            default:
                status = ButtonStatus.DOWNLOAD;
                break;
        }

        buttonStatus.put(radioId, status);
        // The adapter does not track which position holds the radio, so every row is rebound to
        // pick up the new button.
        notifyDataSetChanged();
    }

    private enum ButtonStatus {
        DOWNLOAD, CANCEL, DELETE
    }

    /**
     * Inner, not static, so its listeners can reach radioManager.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        private ImageView imageField;
        private TextView nameField;
        private ImageButton interactButton;
        private TextView headerField;

        //store stationId to reuse the instance in listeners
        private long radioId = -1;

        ViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            imageField = itemView.findViewById(R.id.entry_station_image);
            nameField = itemView.findViewById(R.id.entry_station_name);
            interactButton = itemView.findViewById(R.id.entry_station_button);
            headerField = itemView.findViewById(R.id.entry_header_text);
        }

        void setData(final Radio radio, ButtonStatus status) {
            // Saved before the listeners are set. They read this field when clicked, so a recycled
            // holder always acts on the radio it currently shows.
            radioId = radio.getId();

            imageField.setImageResource(radio.getArtworkId());
            nameField.setText(radio.getName());

            // Each bind sets a new listener, replacing the one from the holder's previous radio
            // and status.
            switch (status) {
                case DOWNLOAD:
                    interactButton.setImageResource(R.drawable.ic_file_download_24dp);
                    interactButton.setOnClickListener(new DownloadListener());
                    break;
                case CANCEL:
                    interactButton.setImageResource(R.drawable.ic_clear_24dp);
                    interactButton.setOnClickListener(new CancelListener());
                    break;
                case DELETE:
                    interactButton.setImageResource(R.drawable.ic_delete_24dp);
                    interactButton.setOnClickListener(new DeleteListener());
                    break;
            }
        }

        void setDataHeader(String text) {
            headerField.setText(text);
        }

        private class DeleteListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                //dialog for deleting the DL'ed radio station
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // The radio named in the dialog is kept, since a rebind while it is open changes
                // radioId.
                final long dialogRadioId = radioId;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        radioManager.deleteRadioStation(dialogRadioId);
                    }
                };

                // The name is looked up when clicked, so the dialog shows the radio bound at that
                // moment.
                Radio radio = radioManager.getRadio(radioId);
                String radioName = radio.getName();

                builder.setMessage("Do you want to delete \"" + radioName + "\"?")
                        .setPositiveButton(android.R.string.yes, listener)
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        }

        private class CancelListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // This only asks the manager to cancel. The button changes when a later status
                // update reaches setButtonState.
                radioManager.cancelDownload(radioId);
            }
        }

        private class DownloadListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // The button stays as it is until the manager reports a new status through the
                // activity's handler.
                radioManager.downloadRadioStation(radioId);
            }
        }
    }
}
