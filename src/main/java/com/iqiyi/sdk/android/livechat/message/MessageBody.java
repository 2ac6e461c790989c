/*
 * Holds the fields of an ordinary message and converts it to and from a flat JSON object. The
 * static parser starts from the no-argument constructor and copies each known key in through the
 * setters. Each key is read in its own try block, so a missing or mistyped key leaves that field's
 * default in place. toJsonStr goes the other way: it writes an int field only when it differs from
 * -1 and an object field only when it is not null. As a result, the constructor used decides which
 * keys a body emits before any setter is called.
 */
package com.iqiyi.sdk.android.livechat.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通消息内容    
 */
public class MessageBody {

    /**
     * 解析json转MessageBody消息，json无法解析时返回null
     */
    public static MessageBody jsonConverte2MessageBody(String jsonStr) {
        // Any key absent from the JSON keeps this constructor's values: empty title and
        // description, 0 for the notification, open and network ints, and -1 for app_id and type;
        // user_confirm is never read here, so a parsed body always has 0.
        MessageBody body = new MessageBody();
    	JSONObject jsonObject;
		try {
			// Only this call can reach the outer catch, since every field read below swallows its
			// own JSONException; text that is not a JSON object yields null rather than a partial
			// body.
			jsonObject = new JSONObject(jsonStr);
	      
            try {
                body.setApp_id(jsonObject.getInt("app_id"));
            } catch (JSONException e) {
            }
            try {
            String title = jsonObject.getString("title");
            if (title != null) {
                body.setTitle(title);
            }
            } catch (JSONException e) {
            }
            try {
                String description = jsonObject.getString("description");
                if(description != null) {
                    body.setDescription(description);
                }
                } catch (JSONException e) {
                }
            try {
                body.setNotification_builder_id(jsonObject.getInt("notification_builder_id"));
            } catch (JSONException e) {
            }
            try {
                body.setNotification_basic_style(jsonObject.getInt("notification_basic_style"));
            } catch (JSONException e) {
            }
            try {
                body.setOpen_type(jsonObject.getInt("open_type"));
            } catch (JSONException e) {
            }
            try {
                body.setNet_support(jsonObject.getInt("net_support"));
            } catch (JSONException e) {
            }
            try {
                // type is stored before the recipient is read, so a type of 1 whose rec_uid key is
                // missing keeps type 1 with rec_uid null; any type other than 1 or 2 reads neither
                // recipient key.
                int type = jsonObject.getInt("type");
	            body.setType(type);
	            if (type == 1) {
	                body.setRec_uid(jsonObject.getString("rec_uid"));
	            } else if(type == 2) {
	                body.setRec_group(jsonObject.getString("rec_group"));
	            }
            } catch (JSONException e) {
            }
            try {
	            JSONArray array = jsonObject.getJSONArray("accept_time");
	            if(array != null) {
	            	List<DatePair> list = new ArrayList<DatePair>();
	                // The catch sits outside this loop, so if any entry lacks start, end, hour or
	                // min, the whole list is dropped and accept_time stays null instead of holding
	                // the entries read so far.
	                for(int i=0;i<array.length();i++){
				        JSONObject jo = array.getJSONObject(i);
				        JSONObject jStart = jo.getJSONObject("start");
				        DatePair pair = new DatePair();
				        if (jStart != null) {
                            // Each Date begins as the current moment and only its hour and minute
                            // are replaced, so day, seconds and milliseconds come from the time of
                            // parsing; for example a start of hour "8" and min "30" gives today at
                            // 08:30 with the current seconds.
                            Date start = new Date();
				        	String hour = jStart.getString("hour");
					        String min = jStart.getString("min");
					        if(hour != null && min != null) {
					        	start.setHours(Integer.parseInt(hour));
					        	start.setMinutes(Integer.parseInt(min));
					        }
					        pair.setStart(start);
				        }
				        JSONObject jEnd = jo.getJSONObject("end");
				        if (jEnd != null) {
                            Date end = new Date();
				        	String hour = jEnd.getString("hour");
					        String min = jEnd.getString("min");
					        if(hour != null && min != null) {
					        	end.setHours(Integer.parseInt(hour));
					        	end.setMinutes(Integer.parseInt(min));
					        }
					        pair.setEnd(end);
				        }
				        list.add(pair);
				    }
	                body.setAccept_time(list);
	            }
            } catch (JSONException e) {
            }
            try {
	            String url = jsonObject.getString("url");
	            body.setUrl(url);
            } catch (JSONException e) {
            }
            try {
	            String pkg_content = jsonObject.getString("pkg_content");
	            body.setPkg_content(pkg_content);
            } catch (JSONException e) {
            }
            try {
	            String pkg_name = jsonObject.getString("pkg_name");
	            body.setPkg_name(pkg_name);
            } catch (JSONException e) {
            }
            try {
	            String pkg_version = jsonObject.getString("pkg_version");
	            body.setPkg_version(pkg_version);
            } catch (JSONException e) {
            }
            try {
	            // Values are read with getString inside the loop, so one value that getString
	            // rejects sends control to the catch and discards the whole map, leaving
	            // custom_content null.
	            JSONObject jo = jsonObject.getJSONObject("custom_content");
	            if(jo != null) {
	            	@SuppressWarnings("unchecked")
					Iterator<String> it = jo.keys();
	                Map<String, String> custom = new HashMap<String, String>();
	                while(it.hasNext()) {
	                	String key = it.next();
	                	String value = jo.getString(key);
	                	custom.put(key, value);
	                }
	                body.setCustom_content(custom);
	            }
            } catch (JSONException e) {
            }
        } catch (JSONException e) {
            return null;
        }
        return body;
    }
    
    /**
     * -1 marks an int field as unset; toJsonStr omits every int field equal to -1, so -1 itself
     * can never be sent as a value.
     */
    private int app_id = -1;
    /**
     * 消息标题-名字
     */
    private String title = null;
    /**
     * 消息描述
     */
    private String description = null;
    /**
     * Android通知栏builder id
     */
    private int notification_builder_id = -1;
    /**
     * Android通知栏样式
     */
    private int notification_basic_style = -1;
    /**
     * 内容打开方式
     */
    private int open_type = -1;
    /**
     * 网络类型
     */
    private int net_support = -1;
    /**
     * 是否需要普通消息的应答
     */
    private int user_confirm = -1;
    /**
     * 客户端确认是否接收消息时间段
     */
    private List<DatePair> accept_time = null;
    /**
     * open_type=browser
     */
    private String url = null;
    /**
     * 消息内容（pkg或apk包URL）
     */
    private String pkg_content = null;
    /**
     * 包名
     */
    private String pkg_name = null;
    /**
     * 包版本
     */
    private String pkg_version = null;
    /**
     * 开发者自定义消息内容，将以json形式发送给客户端
     */
    private Map<String, String> custom_content = null;
    /**
     * 发送类型（0:广播，1:自定义用户，2:自定义用户组）
     */
    private int type = -1;
    /**
     * 自定义用户名
     */
    private String rec_uid = null;
    /**
     * 自定义用户组Id
     */
    private String rec_group = null;

    public MessageBody(){
    	title = "";
        description = "";
        notification_builder_id = 0;
        notification_basic_style = 0;
        open_type = 0;
        net_support = 0;
        user_confirm = 0;
        type = -1;
        app_id = -1;
    }
    
    /**
     * Only description is assigned, so every other field keeps its declared initializer (ints -1,
     * references null) and toJsonStr on this body emits at most description.
     */
    public MessageBody(String description) {
        this.description = description;
    }
    
    /**
     * Unlike the one-argument form, this sets the notification, open, network and confirm ints to
     * 0, so toJsonStr writes them as 0 while app_id and type stay -1 and are left out.
     */
    public MessageBody(String title, String description){
        this.title = title;
        this.description = description;
        this.notification_builder_id = 0;
        this.notification_basic_style = 0;
        this.open_type = 0;
        this.net_support = 0;
        this.user_confirm = 0;
        this.type = -1;
        this.app_id = -1;
    }
    
    /**
     * notification_builder_id, notification_basic_style and user_confirm keep -1 from their
     * initializers and are omitted by toJsonStr, while open_type and net_support are written even
     * when 0.
     */
    public MessageBody(String title, String description, int open_type, int net_support) {
        this.title = title;
        this.description = description;
        this.open_type = open_type;
        this.net_support = net_support;
        this.type = -1;
        this.app_id = -1;
    }

    /**
     * A body from the no-argument constructor serializes to an empty title and description plus
     * notification_builder_id, notification_basic_style, open_type, net_support and user_confirm
     * as 0.
     */
    public String toJsonStr() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (this.app_id != -1) {
            jsonObject.put("app_id", this.app_id);
        }
        if (this.title != null) {
            jsonObject.put("title", this.title);
        }
        if (this.description != null) {
            jsonObject.put("description", this.description);
        }
        if (this.notification_builder_id != -1) {
            jsonObject.put("notification_builder_id", this.notification_builder_id);
        }
        if (this.notification_basic_style != -1) {
            jsonObject.put("notification_basic_style", this.notification_basic_style);
        }
        if (this.open_type != -1) {
            jsonObject.put("open_type", this.open_type);
        }
        if (this.net_support != -1) {
            jsonObject.put("net_support", this.net_support);
        }
        if (this.user_confirm != -1) {
            jsonObject.put("user_confirm", this.user_confirm);
        }
        if (this.accept_time != null) {
        	JSONArray array = new JSONArray();
        	// Each DatePair must have non-null start and end, since getHours is called on both
        	// without a check; hour and min are written as JSON numbers, whereas the parser reads
        	// them with getString and parseInt.
        	for(DatePair p : this.accept_time) {
        		Date start = p.getStart();
        		Date end = p.getEnd();
        		JSONObject jStart = new JSONObject();
        		jStart.put("hour", start.getHours());
        		jStart.put("min", start.getMinutes());
        		JSONObject jEnd = new JSONObject();
        		jEnd.put("hour", end.getHours());
        		jEnd.put("min", end.getMinutes());
        		JSONObject jo = new JSONObject();
        		jo.put("start", jStart);
        		jo.put("end", jEnd);
        		array.put(jo);
        	}
            jsonObject.put("accept_time", array);
        }
        if (this.url != null ) {
            jsonObject.put("url", this.url);
        }
        if(this.pkg_content != null) {
            jsonObject.put("pkg_content", this.pkg_content);
        }
        if(this.pkg_name != null){
            jsonObject.put("pkg_name", this.pkg_name);
        }
        if(this.pkg_version != null){
            jsonObject.put("pkg_version", this.pkg_version);
        }
        if(this.custom_content != null) {
            JSONObject custom = new JSONObject();
            // Entries are copied one by one, and org.json's put removes a key whose value is null,
            // so entries with null values are absent from the output.
            for (Map.Entry<String, String> entry : this.custom_content.entrySet()) {
                custom.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put("custom_content", custom);
        }
        if(this.type != -1) {
            jsonObject.put("type", this.type);
        }
        // rec_uid and rec_group are written whenever non-null, regardless of type, so one body can
        // carry both recipients.
        if(this.rec_uid != null) {
            jsonObject.put("rec_uid", this.rec_uid);
        }
        if(this.rec_group != null) {
            jsonObject.put("rec_group", this.rec_group);
        }
        return jsonObject.toString();
    }

    public List<DatePair> getAccept_time() {
        return accept_time;
    }

    public int getApp_id() {
        return app_id;
    }

    public Map<String, String> getCustom_content() {
        return custom_content;
    }

    public String getDescription() {
        return description;
    }

    public int getNet_support() {
        return net_support;
    }

    public int getNotification_basic_style() {
        return notification_basic_style;
    }
    
    public int getNotification_builder_id() {
        return notification_builder_id;
    }
    
    public int getOpen_type() {
        return open_type;
    }

    public String getPkg_content() {
        return pkg_content;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public String getPkg_version() {
        return pkg_version;
    }


    public String getRec_group() {
        return rec_group;
    }

    public String getRec_uid() {
        return rec_uid;
    }
    
    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
    
    public String getUrl() {
        return url;
    }
    
    public int getUser_confirm() {
        return user_confirm;
    }    

    /**
     * The list is kept by reference, so later changes to the caller's list show up in the next
     * toJsonStr call.
     */
    public void setAccept_time(List<DatePair> accept_time) {
        this.accept_time = accept_time;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    /**
     * Kept by reference like accept_time; a null map makes toJsonStr leave out custom_content.
     */
    public void setCustom_content(Map<String, String> custom_content) {
        this.custom_content = custom_content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNet_support(int net_support) {
        this.net_support = net_support;
    }

    public void setNotification_basic_style(int notification_basic_style) {
        this.notification_basic_style = notification_basic_style;
    }
    
    public void setNotification_builder_id(int notification_builder_id) {
        this.notification_builder_id = notification_builder_id;
    }

    public void setOpen_type(int open_type) {
        this.open_type = open_type;
    }

    public void setPkg_content(String pkg_content) {
        this.pkg_content = pkg_content;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public void setPkg_version(String pkg_version) {
        this.pkg_version = pkg_version;
    }


    public void setRec_group(String rec_group) {
        this.rec_group = rec_group;
    }

    public void setRec_uid(String rec_uid) {
        this.rec_uid = rec_uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only 1 and 2 make the parser read rec_uid or rec_group, and -1 makes toJsonStr omit the key.
     */
    public void setType(int type) {
        this.type = type;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * user_confirm only flows outward: toJsonStr writes it when it is not -1, and
     * jsonConverte2MessageBody never reads it.
     */
    public void setUser_confirm(int user_confirm) {
        this.user_confirm = user_confirm;
    }    
}
