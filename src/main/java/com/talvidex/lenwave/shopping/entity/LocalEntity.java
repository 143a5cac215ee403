/*
 * Serializable region record with an ID, a name, a full spelling and a short spelling.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;

/**
 * 地区信息
 */
public class LocalEntity implements Serializable{
    public String shortSpell;
    public String Spell;
    public int Id;
    public String Name;
}
