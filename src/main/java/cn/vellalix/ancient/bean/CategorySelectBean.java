package cn.vellalix.ancient.bean;

/**
 * Category of a picture selection, handed to PictureSelectorHelper.setCategory; it carries no
 * values yet.
 */
public class CategorySelectBean {
}
