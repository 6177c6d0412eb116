/*
 * Holds one order as plain fields: its form fields, owner, products, clip and a raw data string.
 * Besides read access, it offers helpers that turn the clip and the data string into ready-to-use
 * values. assign overwrites this object's content with another order's, and size and get index
 * into the field list.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderItemMeta {

    String itemId;
    String imageId;
    String title;
    String memo;
    long createTime;
    long updateTime;
    int status;
    String type;
    List<OrderFieldMeta> fields;
    String data;
    OrderOwnerMeta owner;
    List<OrderProductMeta> products;
    ClipBasic clip;
    String rev;

    public OrderItemMeta() {
    }

    public OrderItemMeta(List<OrderFieldMeta> fieldMetaList) {
        // A null list becomes an empty one, so size and get work. The no-argument constructor
        // leaves fields null, and size then throws NullPointerException.
        this.fields = fieldMetaList != null ? fieldMetaList : new ArrayList<OrderFieldMeta>(0);
    }

    /**
     * Copies every field except itemId, so this object keeps its own id. Fields, products, owner
     * and clip are shared references rather than copies, so later changes to those lists show in
     * both objects.
     */
    public void assign(OrderItemMeta another) {
        this.owner = another.owner;
        this.title = another.title;
        this.memo = another.memo;
        this.createTime = another.createTime;
        this.updateTime = another.updateTime;
        this.status = another.status;
        this.type = another.type;
        this.data = another.data;
        this.fields = another.fields;
        this.imageId = another.imageId;
        this.products = another.products;
        this.clip = another.clip;
        this.rev = another.rev;
    }

    public int size() {
        return fields.size();
    }

    public OrderFieldMeta get(int i) {
        return fields.get(i);
    }

    public String getRev() {
        return rev;
    }

    public ClipBasic getClip() {
        return clip;
    }

    /**
     * Both clip helpers return an empty string rather than null when no clip is set, so callers
     * can use the result directly.
     */
    public String getClipId() {
        return clip == null ? "" : clip.getId();
    }

    public String getClipName() {
        return clip == null ? "" : clip.getName();
    }

    public List<OrderProductMeta> getProducts() {
        return products;
    }

    public OrderOwnerMeta getOwner() {
        return owner;
    }

    public String getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getItemId() {
        return itemId;
    }

    public String getData() {
        return data;
    }

    /**
     * Parses data as a JSON object into a map. If parsing throws, the empty HashMap created first
     * is returned instead, so a malformed data string yields an empty map.
     */
    public Map<String, String> getDataMap() {
        Map<String, String> mapParam =new HashMap<String, String>();
        try {
            mapParam = JsonParser.getValueEx(data,Map.class);
        }catch (Exception e){}
        return mapParam;
    }

    public List<OrderFieldMeta> getFields() {
        return fields;
    }

}
