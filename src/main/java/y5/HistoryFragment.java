/*
 * Lists the content of each saved code and opens the tapped one on the scan result screen, flagged
 * as history. The query runs on the IO scheduler and the list is filled on the main thread; both
 * the adapter and the click listener are set only after the data arrives.
 */
package y5;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.valnorio.qr.scanner.reader.free.R;
import com.valnorio.qr.scanner.reader.free.ui.scanresult.ScanResultActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import r5.ScannedCode;

import t5.HistoryRepository;

/** The saved codes, newest first; a tap opens one as a history entry. */
public class HistoryFragment extends Fragment {

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so it is both the view returned and the list
        // that gets filled.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_history, container, false);
        HistoryRepository.getInstance().getAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(codes -> {
                // The contents keep the order of codes, so a list position indexes the same entry
                // in both.
                List<String> contents = new ArrayList<>();
                for (ScannedCode code : codes) {
                    contents.add(code.getContent());
                }
                listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, contents));
                // The is_history extra tells the result screen that this code came from history
                // rather than from a new scan.
                listView.setOnItemClickListener((parent, view, position, id) -> startActivity(
                    new Intent(getContext(), ScanResultActivity.class).putExtra("model", codes.get(position)).putExtra("is_history", true)
                ));
            });
        return listView;
    }
}
