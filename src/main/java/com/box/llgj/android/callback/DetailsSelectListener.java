package com.box.llgj.android.callback;

/**
 * 详情列表项选中监听
 */
public interface DetailsSelectListener {

    /**
     * 选中列表项
     *
     * @param position 位置
     * @param isCheck  是否选中状态
     */
    public void onSeletedDetails(int position, boolean isCheck);

}
