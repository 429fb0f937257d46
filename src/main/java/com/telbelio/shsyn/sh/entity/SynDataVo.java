package com.telbelio.shsyn.sh.entity;

import lombok.Data;

import java.util.List;

/**
 * <p>
 * 同步数据
 * </p>
 */
@Data
public class SynDataVo {

    /**
     * 行政区划
     */
    private String addvcd;

    /**
     * 时间
     */
    private String time;

    /**
     * 雨量
     */
    private List raindata;
}
