/*
 * Stand-in for the MuPDF viewer (the viewer and its native renderer are outside code that can't
 * be had, and android.graphics.pdf.PdfRenderer does not run under Robolectric): shows the name and
 * size of the PDF file given as the intent's data (a local path) and returns RESULT_OK when left.
 */
package com.valvalio.ec.unitdesk.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getData().getPath());
        TextView text = new TextView(this);
        text.setText(file.isFile() ? file.getName() + "\n" + Formatter.formatFileSize(this, file.length())
                : file.getName() + "\n文件不存在");
        setContentView(text);
        setResult(RESULT_OK);
    }
}
