/*
 * Keeps login data in SharedPreferences: the file "staff" holds the current staff id, and each
 * staff member has a file named after their id holding the area list as Gson JSON, area code,
 * auto-login flag, name, id-mode flag and phone number. Callers pass that id to the per-user
 * methods, typically the one from getLoginStaffId. Every write uses commit(), which writes to disk
 * before returning.
 */
package com.valvalio.ec.unitdesk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvalio.ec.unitdesk.models.desktop.AreaInfo;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginPreference {

    /**
     * 保存当前用户的 userId
     * @param context
     * @param staffId
     */
    public static void saveLoginStaffId(Context context, String staffId){
        // The one shared file, separate from the per-user files named by staffId.
        SharedPreferences spf = context.getSharedPreferences("staff", Context.MODE_PRIVATE);
        spf.edit().putString("staffId", staffId).commit();
    }
    
    /**
     * 获得保存好的用户权限信息，如果没有，返回空数组
     * @param context
     * @param staffId
     * @return
     */
    public static ArrayList<AreaInfo> getUserArea(Context context, String staffId){
        SharedPreferences spf = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        // The empty-string default stands for nothing saved and leads to a new empty list.
        String dataStr = spf.getString("area", "");
        
        ArrayList<AreaInfo> datas;
        if (dataStr.equals("")){
            datas = new ArrayList<AreaInfo>();
        } else{
            Gson gson =new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // AreaInfo objects rather than plain maps; malformed stored JSON makes fromJson throw.
            Type type =new TypeToken<List<AreaInfo>>(){}.getType();
            List<AreaInfo> data = (List<AreaInfo>) (!(gson instanceof Gson) ? gson.fromJson(dataStr, type)
                    : GsonInstrumentation.fromJson(gson, dataStr, type));
            int length = data.size();
            datas = new ArrayList<AreaInfo>();
            // Copies into a new ArrayList, since the list Gson returns may be another List type.
            for (int i = 0; i < length; i++) {
                AreaInfo area = data.get(i);
                datas.add(area);
            }
        }
        
        return datas;
    }
    
    /**
     * 保存
     * @param context
     * @param staffId
     * @param data
     */
    public static void saveUserArea(Context context, String staffId, ArrayList<AreaInfo> data){
        // A null or empty list writes nothing, so a list saved earlier stays in place and
        // getUserArea keeps returning it.
        if ((data == null) || (data.size() == 0)){
            return;
        }
        
        Gson gson = new Gson();
        // Serialized through the instrumentation helper; the result is the JSON that getUserArea
        // reads back.
        String areaData = !(gson instanceof Gson) ? gson.toJson(data) : GsonInstrumentation.toJson(gson, data);
        
        SharedPreferences spf = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        spf.edit().putString("area", areaData).commit();
    }
    
    /**
     * 获取当前登录 userId
     * @param context
     * @return
     */
    public static String getLoginStaffId(Context context){
        SharedPreferences spf = context.getSharedPreferences("staff", Context.MODE_PRIVATE);
        // Null when no staff id has been saved.
        return spf.getString("staffId", null);
    }
    
    public static void saveAutoLoginFlag(Context context, String staffId, boolean autoLoginSetting) {
        SharedPreferences spf = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        spf.edit().putBoolean("autoLogin", autoLoginSetting).commit();
    }
    
    public static boolean getAutoLoginFlag(Context context, String staffId) {
        SharedPreferences sp = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        // False when nothing has been saved for this user.
        return sp.getBoolean("autoLogin", false);
    }
    
    public static void saveAreaCode(Context context, String staffId, String areaCode){
        SharedPreferences spf = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        spf.edit().putString("areaCode", areaCode).commit();
    }
    
    public static String getAreaCode(Context context, String staffId){
        SharedPreferences spf = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        // Empty string when no area code has been saved.
        return spf.getString("areaCode", "");
    }

    public static void saveStaffInfo(Context context, String staffId, String userName){
        SharedPreferences sp = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        // The id is also written into the user's own file, where getStaffInfo takes it as the sign
        // that info was saved.
        sp.edit().putString("staffId", staffId)
            .putString("userName", userName)
            .commit();
    }

    public static HashMap<String, String> getStaffInfo(Context context, String staffId){
        SharedPreferences sp = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);

        // Returns null if saveStaffInfo was never called for this id; otherwise a missing name
        // comes back as the empty string.
        if (sp.contains("staffId")){
            HashMap<String, String> info = new HashMap<String, String>();

            info.put("staffId", sp.getString("staffId", ""));
            info.put("userName", sp.getString("userName", ""));

            return info;
        }else{
            return null;
        }

    }
    
    public static void saveIsStaffIdMode(Context context, String staffId, boolean isStaffMode){
        SharedPreferences spf = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        spf.edit().putBoolean("isStaffIdMode", isStaffMode).commit();
    }
    
    public static boolean getIsStaffIdMode(Context context, String staffId){
        SharedPreferences sp = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        // Defaults to true, so id mode is assumed until a value is saved.
        return sp.getBoolean("isStaffIdMode", true);
    }

    public static void savePhoneNum(Context context, String staffId, String phoneNum){
        SharedPreferences sp = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        sp.edit().putString("phoneNum", phoneNum).commit();
    }

    public static String getPhoneNum(Context context, String staffId){
        SharedPreferences sp = context.getSharedPreferences(staffId, Context.MODE_PRIVATE);
        // Empty string when no phone number has been saved.
        return sp.getString("phoneNum", "");
    }

}
