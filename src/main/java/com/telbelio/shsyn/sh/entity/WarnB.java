/*
 * Holds one station-based warning record as String fields for JSON output. Every field uses the
 * same custom Jackson serializer, CustomerSerialization.StringSerialize, so each value is written
 * through that class rather than Jackson's default string handling. Lombok @Data supplies
 * accessors, equals, hashCode and toString.
 */
package com.telbelio.shsyn.sh.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.telbelio.shsyn.sh.serialization.CustomerSerialization;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

@ApiModel(value = "WarnB对象", description = "")
@Data
public class WarnB implements Serializable {
    private static final long serialVersionUID = 1L;


    /**
     * The serializer affects only Jackson output; Java serialization and the Lombok methods still
     * see the raw field value.
     */
    @JsonSerialize(using = CustomerSerialization.StringSerialize.class)
    @ApiModelProperty(value = "预警编码")
    private String warnid;

    @JsonSerialize(using = CustomerSerialization.StringSerialize.class)
    @ApiModelProperty(value = "测站编码")
    private String stcd;

    @JsonSerialize(using = CustomerSerialization.StringSerialize.class)
    @ApiModelProperty(value = "雨量时长")
    private String intv;

    @JsonSerialize(using = CustomerSerialization.StringSerialize.class)
    @ApiModelProperty(value = "雨量")
    private String accp;

    @JsonSerialize(using = CustomerSerialization.StringSerialize.class)
    @ApiModelProperty(value = "雨量阈值")
    private String stthreshold;

    @JsonSerialize(using = CustomerSerialization.StringSerialize.class)
    @ApiModelProperty(value = "预警的政区编码")
    private String adcd;

    /**
     * Unlike adcd, which is the area being warned, this is the county that owns the station.
     */
    @JsonSerialize(using = CustomerSerialization.StringSerialize.class)
    @ApiModelProperty(value = "测站所属县级编码")
    private String addvcd;

    @JsonSerialize(using = CustomerSerialization.StringSerialize.class)
    @ApiModelProperty(value = "预警开始时间")
    private String warnstm;

    @JsonSerialize(using = CustomerSerialization.StringSerialize.class)
    @ApiModelProperty(value = "预警等级编码")
    private String warngradeid;

    /**
     * Lombok generates getWarnDesc, so by default Jackson names this property warnDesc, unlike the
     * other fields' all-lowercase names.
     */
    @JsonSerialize(using = CustomerSerialization.StringSerialize.class)
    @ApiModelProperty(value = "预警内容")
    private String warnDesc;



}
