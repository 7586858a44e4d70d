/*
 * Builds a multi-choice list from the phone's contacts once, keeping the SortContactModel list and
 * the list rows in the same order so one position indexes both. initData also asks for the short
 * link; when MyHandler gets a status of 0 it fills the message text, and sendShare refuses to send
 * while that text is empty. The ticked numbers go to the server as one comma-joined string, and
 * the reply names any numbers that failed.
 */
package com.valvalio.ec.unitdesk.ui.activity.setting;

import android.database.Cursor;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.SortContactModel;
import com.valvalio.ec.unitdesk.models.desktop.ShortLink;
import com.valvalio.ec.unitdesk.models.http.SmsSendResult;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.BaseActivity;
import com.valvalio.ec.unitdesk.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 推荐给好友: the user picks contacts from the phone's address book and the server sends them a
 * recommendation SMS with the app's short link (checked with the link service first); the numbers
 * the server could not reach are shown.
 */
public class ShareActivity extends BaseActivity {

    public static final int QUERY_SHORT_LINK = 10001;// 查询推荐链接
    public static final int SEND_SMS = 10002;// 发送推荐短信

    /**
     * Sorted contacts; index i here is row i of the list, and isChecked mirrors that row's tick.
     */
    ArrayList<SortContactModel> contacts = new ArrayList<SortContactModel>();
    ListView contactListView;
    TextView contentText;

    /**
     * 返回事件
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void initView() {
        setContentView(R.layout.share);
        contactListView = (ListView) findViewById(R.id.contact_list);
        contentText = (TextView) findViewById(R.id.share_content);
        handler = new MyHandler();
    }

    @Override
    public void initData() {
        loadContacts();
        ApiClient.queryShortLink(handler, QUERY_SHORT_LINK, getString(R.string.share_short_link));
    }

    /**
     * 读取通讯录中的号码，按首字母排序
     */
    private void loadContacts() {
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SortContactModel contact = new SortContactModel();
                // Spaces and dashes are removed, so "010-1234 5678" becomes "01012345678".
                contact.number = cursor.getString(1).replace(" ", "").replace("-", "");
                // A contact with no display name is listed under its number.
                contact.name = cursor.isNull(0) ? contact.number : cursor.getString(0);
                String first = contact.name.substring(0, 1).toUpperCase();
                // Only a first letter A to Z keeps its own group; any other first character, such
                // as a digit or a Chinese character, goes under "#".
                contact.sortLetters = first.matches("[A-Z]") ? first : "#";
                // Duplicates, as SortContactModel's equals judges them, are dropped.
                if (!contacts.contains(contact)) {
                    contacts.add(contact);
                }
            }
            cursor.close();
        }
        // The sort compares only sortLetters, and Collections.sort is stable, so contacts with the
        // same letter keep the cursor's order; "#" comes before "A" because its character code is
        // lower.
        Collections.sort(contacts, new Comparator<SortContactModel>() {
            @Override
            public int compare(SortContactModel a, SortContactModel b) {
                return a.sortLetters.compareTo(b.sortLetters);
            }
        });
        ArrayList<String> rows = new ArrayList<String>();
        for (SortContactModel contact : contacts) {
            rows.add(contact.name + "  " + contact.number);
        }
        contactListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        contactListView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, rows));
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for contacts because rows was built from it in the same
                // order.
                contacts.get(position).isChecked = contactListView.isItemChecked(position);
            }
        });
    }

    /**
     * 发送推荐短信
     */
    public void sendShare(View view) {
        ArrayList<String> numbers = new ArrayList<String>();
        for (SortContactModel contact : contacts) {
            if (contact.isChecked) {
                numbers.add(contact.number);
            }
        }
        // The selection is tested before the message text, so with neither only the contact prompt
        // shows.
        if (numbers.isEmpty()) {
            CommonUtil.showMessage(ctx, "请选择联系人");
        } else if (TextUtils.isEmpty(contentText.getText())) {
            CommonUtil.showMessage(ctx, "推荐链接获取失败，请稍后再试");
        } else {
            CommonUtil.showCommonProgressDialog(this, handler, "发送中", true);
            // Two ticked numbers go out as "13800000000,13900000000".
            ApiClient.sendShareSms(handler, SEND_SMS, application.staffId, TextUtils.join(",", numbers),
                    contentText.getText().toString(), getString(R.string.UNIDESK_ACTION_SEND_SHARE_SMS));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private class MyHandler extends CommonHandler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_SHORT_LINK:
                    ShortLink link = (ShortLink) msg.obj;
                    if (link != null && link.status == 0) {
                        // The message is built from the string resource with the link resource put
                        // in; the reply itself is used only for its status.
                        contentText.setText(getString(R.string.share_sms_content,
                                getString(R.string.share_short_link)));
                    }
                    break;
                case SEND_SMS:
                    SmsSendResult result = (SmsSendResult) msg.obj;
                    // No result object: nothing is shown.
                    if (result == null) {
                        break;
                    }
                    // A missing or empty fail list means every number was reached; otherwise the
                    // failed ones are shown joined with commas.
                    if (result.failAccNbrs == null || result.failAccNbrs.isEmpty()) {
                        CommonUtil.showMessage(ctx, "推荐短信已发送");
                    } else {
                        CommonUtil.showMessage(ctx, "以下号码发送失败：" + TextUtils.join(",", result.failAccNbrs));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
