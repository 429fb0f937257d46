/*
 * Holds one precipitation record for a station at a given time, with interval length, rainfall
 * amounts and a weather code; the time stays a string and is never parsed here.
 */
package com.telbelio.shsyn.sh.entity;

import io.swagger.annotations.ApiModel;
import lombok.Data;

@ApiModel(value = "StPptnR对象", description = "")
@Data
public class StPptnR  {

    private static final long serialVersionUID = 1L;
    /**
     * 测站代码
     */
    private String stcd;

    /**
     * 时间
     */
    private String tm;

    /**
     * 时段长
     */
    private Double intv;

    /**
     * 时段降水量
     */
    private Double drp;



    private Double pdr;

    /**
     * 时段数为24的时段降水量之代数和
     */
    private Double dyp;

    /**
     * 天气状况代码
     */
    private String wth;

}
