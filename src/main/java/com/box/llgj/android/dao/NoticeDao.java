/*
 * Singleton DAO over the notice table. It bulk-inserts Notice beans and marks notices read by id
 * or by jump URL. It also queries notices newest first with an optional read filter, counts unread
 * ones, finds the highest push_id and deletes by a list of ids. toContentValues and
 * fromContentValues convert between Notice and the table columns. The read column uses 0 for
 * unread and 1 for read.
 */
package com.box.llgj.android.dao;

import android.content.ContentValues;
import android.content.Context;

import com.box.llgj.android.dao.db.BaseSQLiteDao;
import com.box.llgj.android.dao.table.NoticeTable;
import com.box.llgj.android.entity.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息信息操作
 */
public class NoticeDao extends BaseSQLiteDao {

    private static NoticeDao instance = null;

    private NoticeDao(Context context) {
        super(context);
    }

    public static NoticeDao getInstance(Context context) {
        // The context from the first call is kept and used by every later caller.
        if (instance == null) {
            instance = new NoticeDao(context);
        }
        return instance;
    }

    /**
     * 批量插入消息
     *
     * @param beans 消息列表
     */
    public long insertNotices(List<Notice> beans) {
        // Each bean becomes one row, and the whole batch goes through a single insert call whose
        // result is passed back.
        ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
        for (Notice bean : beans) {
            cvs.add(toContentValues(bean));
        }
        return insert("notice", cvs);
    }

    /**
     * 更新已读状态
     *
     * @param id
     * @param state
     */
    public void updateReadState(int id, int state) {
        // Both values are ints, so the statement is built by concatenation; id 7 with state 1
        // gives "update notice set read=1 where _id=7".
        StringBuffer sb = new StringBuffer("update ").append(
                "notice").append(" set ")
                .append("read").append("=").append(state)
                .append(" where ").append("_id").append("=")
                .append(id);
        execSql(sb.toString());
    }

    /**
     * 根据Url标识已读
     *
     * @param url
     */
    public void markReadByUrl(String url) {
        // 转义单引号，防止拼接SQL时被注入
        StringBuffer sb = new StringBuffer("update ").append(
                "notice").append(" set ")
                .append("read").append("=").append(1)
                .append(" where ").append("jump_url").append("='")
                .append(String.valueOf(url).replace("'", "''")).append("'");
        // String.valueOf turns a null url into the text "null", so that case matches only rows
        // whose jump_url holds that text, not SQL NULL.
        execSql(sb.toString());
    }

    /**
     * 查询
     *
     * @param state
     * @return
     */
    public ArrayList<Notice> queryNotices(int state) {
        String[] selection = null;
        String selectionStr = null;

        // State 0 lists unread notices, 1 lists read ones, and 2 or more lists all of them.
        // Negative values also filter and match only rows with that same value.
        if (state < 2) {
            selection = new String[]{state + ""};
            selectionStr = "read =?";
        }

        ArrayList<Notice> result = new ArrayList<Notice>();
        List<ContentValues> rs = query("notice",
                NoticeTable.NoticeColumns.projection, selectionStr, selection,
                "time desc ", null);
        for (ContentValues cv : rs) {
            result.add(fromContentValues(cv));
        }
        return result;
    }

    /**
     * 查询未读消息数量
     *
     * @return
     */
    public long countUnread() {
        // Counts rows whose read value is 0, which is the value markReadByUrl replaces with 1.
        StringBuffer sb = new StringBuffer("select count(")
                .append("read").append(") from ")
                .append("notice").append(" where ")
                .append("read").append("=").append(0);
        return queryForLong(sb.toString());
    }

    /**
     * 提取最大push的id
     *
     * @return
     */
    public long getMaxPushId() {
        // Takes the highest push_id over all notices, read or unread.
        StringBuffer sb = new StringBuffer("select max(")
                .append("push_id").append(") from ")
                .append("notice");
        return queryForLong(sb.toString());
    }

    /**
     * 删除消息
     *
     * @param ids
     */
    public void deleteNotices(String ids) {
        // ids is put into the IN list exactly as given, so "3,5,9" deletes those three rows.
        StringBuffer sb = new StringBuffer("delete from ")
                .append("notice").append(" where ")
                .append("_id").append(" in (").append(ids)
                .append(")");
        execSql(sb.toString());
    }

    /**
     * 转换到数据库操作对象
     *
     * @param bean
     * @return
     */
    public static ContentValues toContentValues(Notice bean) {
        // _id and time are not written here, so their values on insert are left to the table.
        ContentValues cv = new ContentValues();
        cv.put("content", bean.getContent());
        cv.put("push_id", bean.getPushId());
        cv.put("type", bean.getType());
        cv.put("read", bean.getIsRead());
        cv.put("flow_code", bean.getFlowCode());
        cv.put("jump_url", bean.getJumpUrl());
        cv.put("flow_name", bean.getFlowName());
        cv.put("flow_date", bean.getFlowDate());
        cv.put("flow_type", bean.getFlowType());
        cv.put("flow_yy", bean.getFlowYy());
        cv.put("flow_sy", bean.getFlowSy());
        return cv;
    }

    /**
     * 转换数据库操作对象到实体对象
     *
     * @param cv
     * @return
     */
    public static Notice fromContentValues(ContentValues cv) {
        Notice bean = new Notice();
        // Also reads _id and time, which toContentValues does not write.
        bean.setId(cv.getAsInteger("_id"));
        bean.setPushId(cv.getAsLong("push_id"));
        bean.setContent(cv.getAsString("content"));
        bean.setType(cv.getAsInteger("type"));
        bean.setTime(cv.getAsString("time"));
        bean.setIsRead(cv.getAsInteger("read"));
        bean.setJumpUrl(cv.getAsString("jump_url"));
        bean.setFlowCode(cv.getAsString("flow_code"));
        bean.setFlowName(cv.getAsString("flow_name"));
        bean.setFlowDate(cv.getAsString("flow_date"));
        bean.setFlowType(cv.getAsInteger("flow_type"));
        bean.setFlowYy(cv.getAsString("flow_yy"));
        bean.setFlowSy(cv.getAsString("flow_sy"));
        return bean;
    }
}
