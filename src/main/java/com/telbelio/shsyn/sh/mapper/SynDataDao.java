/*
 * MyBatis mapper whose named parameters feed SQL defined elsewhere: it reads warnings, rainfall
 * and station rows, returns the last sync time for a type string, and writes sync-log rows.
 */
package com.telbelio.shsyn.sh.mapper;

import com.telbelio.shsyn.sh.entity.StPptnR;
import com.telbelio.shsyn.sh.entity.StStbprpB;
import com.telbelio.shsyn.sh.entity.WarnB;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface SynDataDao {
    List<WarnB> getWarnB(@Param("tm") String tm);

    String getSynDataTime(@Param("type") String type);

    void insertSynData(@Param("param") Map<String, Object> param);

    List<StPptnR> getPptnByTm(@Param("stm") Date stm, @Param("etm") Date etm);

    List<StStbprpB> getStbprpList();
}
