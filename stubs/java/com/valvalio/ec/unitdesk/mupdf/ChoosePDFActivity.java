/*
 * Stand-in for the MuPDF viewer's file chooser (the MuPDF viewer and its native renderer are
 * outside code that can't be had): lists the PDF files on storage; the chosen one opens in
 * MuPDFActivity (ACTION_VIEW with the file's path).
 */
package com.valvalio.ec.unitdesk.mupdf;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChoosePDFActivity extends ListActivity {
    private final List<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File storage = Environment.getExternalStorageDirectory();
        collect(storage);
        List<String> names = new ArrayList<String>();
        for (String path : paths) {
            names.add(path.substring(storage.getAbsolutePath().length() + 1));
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else if (file.getName().toLowerCase().endsWith(".pdf")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(paths.get(position)));
        startActivity(intent);
    }
}
