/*
 * Turns one thread or post JSON object into a VocThread, copying up to fourteen optional keys as
 * strings. They cover identity, author and avatar, view and reply counts, content, two date
 * values, the isfav value, a quoted message and the post id. Each key is read only when present.
 */
package cn.com.elrotor.cs.parsers;

import cn.com.elrotor.cs.types.VocThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VocThreadParser
 * @Description: Thread的Parser
 */

public class VocThreadParser extends AbstractParser<VocThread>
{

    public VocThread parse(JSONObject json) throws JSONException
    {
        VocThread response = new VocThread();

        // An absent key leaves that field unset, and a value getString rejects throws
        // JSONException out of parse.
        if (json.has("tid"))
        {
            response.setTid(json.getString("tid"));
        }
        if (json.has("postdate"))
        {
            response.setPostdate(json.getString("postdate"));
        }
        if (json.has("subject"))
        {
            response.setSubject(json.getString("subject"));
        }
        // The author key is stored through setUsername, not a setter named after it.
        if (json.has("author"))
        {
            response.setUsername(json.getString("author"));
        }
        if (json.has("avatar"))
        {
            response.setAvatar(json.getString("avatar"));
        }
        if (json.has("views"))
        {
            response.setViews(json.getString("views"));
        }
        if (json.has("replies"))
        {
            response.setReplies(json.getString("replies"));
        }
        if (json.has("content"))
        {
            response.setContent(json.getString("content"));
        }
        // Both postdate and dateline are kept as separate strings, and neither is converted to a
        // date here.
        if (json.has("dateline"))
        {
            response.setDateline(json.getString("dateline"));
        }
        if (json.has("isfav"))
        {
            response.setIsFav(json.getString("isfav"));
        }
        // 引用 的对话
        if (json.has("fromuser"))
        {
            // The from-prefixed keys map to setQuoteName, setQuoteDate and setQuoteContent. When
            // they are absent, the quote fields stay unset.
            response.setQuoteName(json.getString("fromuser"));
        }
        if (json.has("fromtime"))
        {
            response.setQuoteDate(json.getString("fromtime"));
        }
        if (json.has("fromcontent"))
        {
            response.setQuoteContent(json.getString("fromcontent"));
        }
        if (json.has("pid"))
        {
            response.setPid(json.getString("pid"));
        }
        return response;
    }
}
