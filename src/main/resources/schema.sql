-- 测站特征表
CREATE TABLE IF NOT EXISTS ST_STBPRP_B (
    stcd      VARCHAR(10) NOT NULL PRIMARY KEY,
    stnm      VARCHAR(50),
    rvnm      VARCHAR(50),
    hnnm      VARCHAR(50),
    bsnm      VARCHAR(50),
    lgtd      DECIMAL(10, 6),
    lttd      DECIMAL(10, 6),
    stlc      VARCHAR(100),
    addvcd    VARCHAR(15),
    dtmnm     VARCHAR(16),
    dtmel     DECIMAL(7, 3),
    dtpr      DECIMAL(7, 3),
    sttp      VARCHAR(2),
    frgrd     VARCHAR(1),
    esstym    VARCHAR(6),
    bgfrym    VARCHAR(6),
    atcunit   VARCHAR(50),
    admauth   VARCHAR(50),
    locality  VARCHAR(50),
    stbk      VARCHAR(1),
    stazt     INT,
    dstrvm    DECIMAL(6, 1),
    drna      INT,
    phcd      VARCHAR(6),
    usfl      VARCHAR(1),
    comments  VARCHAR(200),
    moditime  DATETIME
);

-- 降水量表
CREATE TABLE IF NOT EXISTS ST_PPTN_R (
    stcd  VARCHAR(10) NOT NULL,
    tm    DATETIME    NOT NULL,
    intv  DECIMAL(5, 2),
    drp   DECIMAL(5, 1),
    pdr   DECIMAL(5, 2),
    dyp   DECIMAL(5, 1),
    wth   VARCHAR(1),
    PRIMARY KEY (stcd, tm)
);

-- 预警表
CREATE TABLE IF NOT EXISTS WARN_B (
    warnid       VARCHAR(64) NOT NULL PRIMARY KEY,
    stcd         VARCHAR(10),
    intv         VARCHAR(10),
    accp         VARCHAR(20),
    stthreshold  VARCHAR(20),
    adcd         VARCHAR(15),
    addvcd       VARCHAR(15),
    warnstm      DATETIME,
    warngradeid  VARCHAR(2),
    warnDesc     VARCHAR(500)
);

-- 同步记录表
CREATE TABLE IF NOT EXISTS SYN_DATA (
    id           VARCHAR(36) NOT NULL PRIMARY KEY,
    type         VARCHAR(2),
    synDate      DATETIME,
    synContent   LONGTEXT,
    synResult    VARCHAR(10),
    synDataDate  DATETIME,
    synResultId  VARCHAR(64)
);
