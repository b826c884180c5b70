/*
 * Tag tree node whose children nest the same type to any depth.
 */
package com.shop.model;

import java.util.List;

public class TagModel {
    public String id;
    public String pid; // 父节点
    public String name;
    public List<TagModel> children; // 子节点
}
