/*
 * Holds one warning record as plain String fields, each documented for the Swagger API model.
 * Lombok @Data generates the getters, setters, equals, hashCode and toString over all fields, and
 * Serializable lets instances be written with Java serialization.
 */
package com.telbelio.shsyn.sh.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

@ApiModel(value = "WarnB对象", description = "")
@Data
public class SynWarnB implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * field set stays compatible.
     */
    private static final long serialVersionUID = 1L;


    @ApiModelProperty(value = "政区编码(政区编码，15 位)")
    private String adcd;

    @ApiModelProperty(value = "政区预警类型(1：村庄  2：集镇   3：城镇)")
    private String warntype;

    @ApiModelProperty(value = "政区编码(发布预警的 6 位县 级行政区编码)")
    private String countyadcd;

    @ApiModelProperty(value = "预警时间")
    private String tm;

    @ApiModelProperty(value = "预警级别(1：极危险  2：危险（立即转移）  3：警戒（准备转移） 4：关注)")
    private String warngrade;


    @ApiModelProperty(value = "预警来源(1：站点雨量 2：预报雨量 3：实测水位 4：实测流量 5：预报水位 6：预报流量)")
    private String warnsorce;




    /**
     * This is free text with no unit of its own: which unit applies depends on warnsorce, and
     * nothing here parses or checks it.
     */
    @ApiModelProperty(value = "预警值 包括累 计雨量，单位：mm； 水位，单位：m；流 量，单位：m³/s。")
    private String wdata;


    @ApiModelProperty(value = "降雨时长 预警来源为雨量时 的降雨时段长，单 位：小时。")
    private String step;


    @ApiModelProperty(value = "预警指标 根据预警 来源预警指标分别 雨量指标，单位： mm；水位指标，单 位：m；流量指标，10 单位：m³/s。")
    private String windex;


    @ApiModelProperty(value = "备注")
    private String remark;

}
