/*
 * Serializable invoice choice; its fields start as empty strings, so unset values read "" rather
 * than null.
 */
package com.elvelin.yhj.entity;

import java.io.Serializable;

public class InVoinceInfo implements Serializable {
    public String id = "";
    public String type = "";// 1、普通发票 2、增值税发票
    public String unitName = "";// 发票抬头
}
