/*
 * Marks and unmarks news nodes as the current user's favourites through the server's flag service,
 * using the flag name "favorites". Outcomes reach a screen's Handler as messages whose obj is the
 * text to show. One FavriteClip path makes blocking calls through isFavorited and JsonHelper. The
 * other asks NewsDatailHelper asynchronously whether the node is flagged and then calls addFavor,
 * which sends flag or unflag, changes the given ImageView's icon and posts UP_FAV_MSG.
 */
package com.norrenia.yscms.app.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.json.JsonHelper;
import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.util.UtilHelp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipFavorites {

    /**
     * Message what codes posted to the host Handler: NO_LOGON when no user is logged in, TOAST_MSG
     * from the blocking toggle, and UP_FAV_MSG after a successful asynchronous toggle.
     */
    private static final int NO_LOGON = 17;
    private static final int TOAST_MSG = 22;
    private static final int UP_FAV_MSG = 27;

    /**
     * CLIP_RADIO and CLIP_VIDEO get their own labels; CLIP_LIVE falls through to the default label
     * set before the switch.
     */
    public static String getDescribr(EnumClip n) {
        String result = "电视";
        switch (n) {
            case CLIP_RADIO:
                result = "电台";
                break;
            case CLIP_VIDEO:
                result = "文章";
                break;
        }
        return result;
    }

    /**
     * Blocking POST to is_flagged; the answer is the first element of the result array, read as a
     * boolean. A missing or empty array, or any exception, including one from a null current
     * account, gives false.
     */
    public static boolean isFavorited(int newsID) {
        boolean result = false;
        JSONObject param = new JSONObject();
        String url = App.getInstance().getmSession().makeUrl("services/flag/is_flagged");
        try {
            param.put("flag_name", "favorites");
            param.put("entity_id", newsID);
            param.put("uid", App.getInstance().getCurrentAccount().id);
            JSONArray arry = JsonHelper.httpPostJson(url, param, App.getInstance().getCurrentToken()).optJSONArray("result");
            if(arry!=null&&arry.length()>0)           {
                result= arry.optBoolean(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The form of the program's screens, called on a worker thread: toggles the user's favourite
     * of the node and tells the outcome to hostHandler as TOAST_MSG text.
     */
    public static void FavriteClip(Context host, Handler hostHandler, int index, String label) {
        Account user = App.getInstance().getCurrentAccount();
        String text;
        if (user == null) {
            text = "请先登录！！！！";
        } else {
            // A failed check reads as not favourited, so the next step sends flag.
            boolean fav = isFavorited(index);
            try {
                JSONObject objs = UtilHelp.getJsonObject("", "");
                objs.put("flag_name", "favorites");
                objs.put("entity_id", index);
                objs.put("action", fav ? "unflag" : "flag");
                objs.put("uid", user.id);
                JsonHelper.httpPostJson(App.getInstance().getmSession().makeUrl("services/flag/flag.json"), objs,
                        App.getInstance().getCurrentToken());
                text = fav ? "已取消收藏!!" : label + "收藏成功！！！！";
            } catch (Exception e) {
                e.printStackTrace();
                text = label + "收藏失败";
            }
        }
        // Every branch ends here, so the host always gets exactly one TOAST_MSG, including when
        // nobody is logged in or the post failed.
        Message msg = hostHandler.obtainMessage(TOAST_MSG);
        msg.obj = text;
        hostHandler.sendMessage(msg);
    }

    /**
     * Asynchronous toggle: asks whether the node is already flagged and passes the answer as isFav
     * to addFavor, so a flagged node is unflagged and an unflagged one flagged. If the check
     * fails, the failure is only logged and the host gets no message.
     */
    public static void FavriteClip(final Context host, final Handler hostHandler, final long index, final ImageView img, final EnumClip clipType) {
        final Account mUser = App.getInstance().getCurrentAccount();
        if (mUser == null) {
            Message msg = hostHandler.obtainMessage(NO_LOGON);
            msg.obj = "请先登录！！！！";
            hostHandler.sendMessage(msg);
        } else {
             NewsDatailHelper helper = new NewsDatailHelper(host);
            JSONObject obj = UtilHelp.getJsonObject("", "");
            try {
                obj.put("flag_name", "favorites");
                obj.put("entity_id", index);
                obj.put("uid", mUser.id);
                 helper.postIsAddedFavorite( obj, new DataRequest.DataCallback<Boolean>() {
                    @Override
                    public void onSuccess(boolean isAppend, Boolean data) {
                        if (data) {
                            addFavor(host, index, mUser.id, clipType, img, hostHandler, true);
                        } else { //未被收藏,进一步请求,添加收藏
                            addFavor(host, index, mUser.id, clipType, img, hostHandler, false);
                        }
                    }

                    @Override
                    public void onFail(ApiException e) {
                        Log.e("ClipFavorites", "postIsAddedFavorite fail");
                        e.printStackTrace();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public enum EnumClip {
        CLIP_VIDEO,
        CLIP_RADIO,
        CLIP_LIVE
    }

    /**
     * Sends unflag when isFav is true and flag otherwise. If the server answers false or the
     * request fails, neither the icon nor the host hears anything.
     */
    public static void addFavor(final Context host, long  entryId,long uId, final EnumClip clipType, final ImageView img, final Handler hostHandler, final boolean isFav) {
        NewsDatailHelper helper = new NewsDatailHelper(host);
        JSONObject objs = UtilHelp.getJsonObject("", "");
        try {
            objs.put("flag_name", "favorites");
            objs.put("entity_id", entryId);
            if (isFav) {
                objs.put("action", "unflag");
            } else {
                objs.put("action", "flag");
            }
            objs.put("uid", uId);
            helper.postAddFavorite( objs, new DataRequest.DataCallback<Boolean>() {
                @Override
                public void onSuccess(boolean isAppend, Boolean data) {
                    if (data) {
                        String des ="电视";
                        // First sets the selected icon and label for the type. For an unflag the
                        // icon is then replaced: video gets favorite_normal and the other two
                        // types get live_favroty_normal.
                        switch(clipType)
                        {
                            case CLIP_VIDEO: {
                                des = "文章";
                                img.setImageResource(R.drawable.favorite_pressed);
                            }
                            break;
                            case CLIP_RADIO: {
                                des = "电台";
                                img.setImageResource(R.drawable.live_favroty_selected);
                            }
                            break;
                            case CLIP_LIVE:{
                                img.setImageResource(R.drawable.live_favroty_selected);
                            }break;
                        }
                        Message msg = hostHandler.obtainMessage(UP_FAV_MSG);
                        // Example: clipType CLIP_RADIO with isFav false keeps
                        // live_favroty_selected and sends the radio label followed by the success
                        // text.
                        if (isFav) {
                            img.setImageResource(clipType == EnumClip.CLIP_VIDEO ? R.drawable.favorite_normal : R.drawable.live_favroty_normal);
                            msg.obj = "已取消收藏!!";
                        }
                        else
                        msg.obj = des+"收藏成功！！！！";
                        hostHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFail(ApiException e) {
                    Log.e("ClipFavorites", "postAddFavorite fail");
                    e.printStackTrace();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
