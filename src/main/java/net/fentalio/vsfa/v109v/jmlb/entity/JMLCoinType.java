/*
 * Source-only annotation that marks String parameters taking the coin type codes below; nothing
 * checks it at run time.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JMLCoinType
{
    String COIN_TYPE_01_OLD = "01";//老现金汇总
    String COIN_TYPE_02_NEW_SUMMARY = "02";//新现金汇总
    String COIN_TYPE_03_INNER = "03";//内部产品
    String COIN_TYPE_04_OUTER = "04";//外部渠道兑换
    String COIN_TYPE_05_CHUBEIJIN = "05";//储备金
}
