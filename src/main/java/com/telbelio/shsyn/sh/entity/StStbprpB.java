/*
 * Describes one station's static attributes: identity, river and basin names, coordinates, datum,
 * station type, managing units and status flags. It is a Lombok @Data bean implementing
 * Serializable, and its Swagger annotations label each property for API docs.
 */
package com.telbelio.shsyn.sh.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * <p>
 * 测站特征表
 * </p>
 */
@ApiModel(value="StStbprpB对象", description="")
@Data
public class StStbprpB implements Serializable {

    /**
     * A fixed version id keeps earlier serialized instances readable; change it only when the
     * serialized form becomes incompatible.
     */
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "测站编码")
    private String stcd;

    @ApiModelProperty(value = "测站名称")
    private String stnm;

    @ApiModelProperty(value = "河流名称")
    private String rvnm;

    @ApiModelProperty(value = "水系名称")
    private String hnnm;

    @ApiModelProperty(value = "流域名称")
    private String bsnm;

    /**
     * Coordinates use BigDecimal so decimal values keep their exact digits rather than binary
     * floating-point rounding.
     */
    @ApiModelProperty(value = "经度")
    private BigDecimal lgtd;

    @ApiModelProperty(value = "纬度")
    private BigDecimal lttd;

    @ApiModelProperty(value = "站址")
    private String stlc;

    @ApiModelProperty(value = "行政区划码")
    private String addvcd;

    @ApiModelProperty(value = "基面名称")
    private String dtmnm;

    /**
     * Datum elevation and correction are BigDecimal for the same exactness, and stay null when
     * unset.
     */
    @ApiModelProperty(value = "基面高程")
    private BigDecimal dtmel;

    @ApiModelProperty(value = "基面修正值")
    private BigDecimal dtpr;

    @ApiModelProperty(value = "站类")
    private String sttp;

    @ApiModelProperty(value = "报汛等级")
    private String frgrd;

    /**
     * Year-month values stay strings, so no date format is checked.
     */
    @ApiModelProperty(value = "建站年月")
    private String esstym;

    @ApiModelProperty(value = "始报年月")
    private String bgfrym;

    @ApiModelProperty(value = "隶属行业单位")
    private String atcunit;

    @ApiModelProperty(value = "信息管理单位")
    private String admauth;

    @ApiModelProperty(value = "交换管理单位")
    private String locality;

    @ApiModelProperty(value = "测站岸别")
    private String stbk;

    /**
     * An Integer wrapper lets a missing value stay null instead of defaulting to zero.
     */
    @ApiModelProperty(value = "测站方位")
    private Integer stazt;

    @ApiModelProperty(value = "至河口距离")
    private BigDecimal dstrvm;

    @ApiModelProperty(value = "集水面积")
    private Integer drna;

    @ApiModelProperty(value = "拼音码")
    private String phcd;

    @ApiModelProperty(value = "启用标志")
    private String usfl;

    @ApiModelProperty(value = "备注")
    private String comments;

    /**
     * LocalDateTime carries no time zone.
     */
    @ApiModelProperty(value = "时间戳")
    private LocalDateTime moditime;


}
