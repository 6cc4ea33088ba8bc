package ixdefen.util;

import java.util.HashMap;

/**
 * ライセンスのオプション。
 * <p>
 * オプションはオプションキー種別ごとのビットの組で、ライセンスファイルが与える。
 * 顧客ごとのオプション（optionXxx）はライセンスのライセンシーで決まる。
 * ライセンスが検証されていなければ、どのオプションもない。
 */
public class OptOpt {

	/** オプションキー種別ごとのオプションビット */
	private static final HashMap<Integer, Integer> optionMap = new HashMap<Integer, Integer>();

	/** ライセンシー (ライセンスファイルの licensee) */
	private static String licensee = "";

	/**
	 * オプションを追加する。
	 * @param keyType オプションキー種別
	 * @param options 追加するオプションビット
	 */
	public static void setOptions(int keyType, int options) {
		Chk.wrt("OptOpt::setOptions keyType=" + keyType + " options=" + options);
		Integer old = optionMap.get(keyType);
		int value = (old == null) ? 0 : old.intValue();
		optionMap.put(keyType, value | options);
	}

	/**
	 * オプションがあるかを返す。ライセンスがなければオプションもない。
	 * @param keyType オプションキー種別
	 * @param option オプションビット
	 * @return オプションがあれば true
	 */
	public static boolean hasOption(int keyType, int option) {
		if (!AppOpt.isLicenseOK()) {
			return false;
		}
		Integer value = optionMap.get(keyType);
		if (value == null) {
			return false;
		}
		return (value.intValue() & option) == option;
	}

	/** オプションを消去する */
	static void clearOptions() {
		optionMap.clear();
		licensee = "";
	}

	/** ライセンシーを設定する */
	static void setLicensee(String name) {
		licensee = (name == null) ? "" : name;
	}

	/**
	 * ライセンシーの顧客オプションかを返す。
	 * @param name 顧客オプションの名前
	 * @return ライセンス済みでライセンシーが一致すれば true
	 */
	private static boolean isLicensee(String name) {
		if (!AppOpt.isLicenseOK()) {
			return false;
		}
		return licensee.equalsIgnoreCase(name);
	}

	/** 顧客オプション aerotech */
	public static boolean optionAerotech() {
		return isLicensee("aerotech");
	}

	/** 顧客オプション akiken */
	public static boolean optionAkiken() {
		return isLicensee("akiken");
	}

	/** 顧客オプション aym */
	public static boolean optionAym() {
		return isLicensee("aym");
	}

	/** 顧客オプション c_t_i_e */
	public static boolean optionCTIE() {
		return isLicensee("c_t_i_e");
	}

	/** 顧客オプション cecnet_co_jp */
	public static boolean optionCecnetCoJp() {
		return isLicensee("cecnet_co_jp");
	}

	/** 顧客オプション hokkai_jp */
	public static boolean optionHokkaiJp() {
		return isLicensee("hokkai_jp");
	}

	/** 顧客オプション k_s_o */
	public static boolean optionKSO() {
		return isLicensee("k_s_o");
	}

	/** 顧客オプション mind */
	public static boolean optionMind() {
		return isLicensee("mind");
	}

	/** 顧客オプション nikkoct */
	public static boolean optionNikkoct() {
		return isLicensee("nikkoct");
	}

	/** 顧客オプション save_section */
	public static boolean optionSaveSection() {
		return isLicensee("save_section");
	}

	/** 顧客オプション setouchi */
	public static boolean optionSetouchi() {
		return isLicensee("setouchi");
	}

	/** 顧客オプション survey_co_jp */
	public static boolean optionSurveyCoJp() {
		return isLicensee("survey_co_jp");
	}

	/** 顧客オプション taiseik */
	public static boolean optionTaiseik() {
		return isLicensee("taiseik");
	}

	/** 顧客オプション taiseisk */
	public static boolean optionTaiseisk() {
		return isLicensee("taiseisk");
	}

	/** 顧客オプション takasaki */
	public static boolean optionTakasaki() {
		return isLicensee("takasaki");
	}

	/** 顧客オプション tou_soku_co_jp */
	public static boolean optionTouSokuCoJp() {
		return isLicensee("tou_soku_co_jp");
	}

	/** 顧客オプション ace_1_jp_20170723 */
	public static boolean option_ace_1_jp_20170723() {
		return isLicensee("ace_1_jp_20170723");
	}

	/** 顧客オプション aec_inc_jp_20231006 */
	public static boolean option_aec_inc_jp_20231006() {
		return isLicensee("aec_inc_jp_20231006");
	}

	/** 顧客オプション ai_line_co_jp */
	public static boolean option_ai_line_co_jp() {
		return isLicensee("ai_line_co_jp");
	}

	/** 顧客オプション ajiko_co_jp_20200318 */
	public static boolean option_ajiko_co_jp_20200318() {
		return isLicensee("ajiko_co_jp_20200318");
	}

	/** 顧客オプション ajiko_co_jp_20210421 */
	public static boolean option_ajiko_co_jp_20210421() {
		return isLicensee("ajiko_co_jp_20210421");
	}

	/** 顧客オプション akiyama_20170222 */
	public static boolean option_akiyama_20170222() {
		return isLicensee("akiyama_20170222");
	}

	/** 顧客オプション angelsv_20200713 */
	public static boolean option_angelsv_20200713() {
		return isLicensee("angelsv_20200713");
	}

	/** 顧客オプション aozora_chousashi */
	public static boolean option_aozora_chousashi() {
		return isLicensee("aozora_chousashi");
	}

	/** 顧客オプション aratani_co_jp_20180520 */
	public static boolean option_aratani_co_jp_20180520() {
		return isLicensee("aratani_co_jp_20180520");
	}

	/** 顧客オプション aratani_co_jp_20230601 */
	public static boolean option_aratani_co_jp_20230601() {
		return isLicensee("aratani_co_jp_20230601");
	}

	/** 顧客オプション aratani_co_jp_20231106 */
	public static boolean option_aratani_co_jp_20231106() {
		return isLicensee("aratani_co_jp_20231106");
	}

	/** 顧客オプション asahi_con_20160114 */
	public static boolean option_asahi_con_20160114() {
		return isLicensee("asahi_con_20160114");
	}

	/** 顧客オプション c_aas_co_jp_20220211 */
	public static boolean option_c_aas_co_jp_20220211() {
		return isLicensee("c_aas_co_jp_20220211");
	}

	/** 顧客オプション c_survey_co_jp_20170809 */
	public static boolean option_c_survey_co_jp_20170809() {
		return isLicensee("c_survey_co_jp_20170809");
	}

	/** 顧客オプション daifuku_consultant_co_jp_20230612 */
	public static boolean option_daifuku_consultant_co_jp_20230612() {
		return isLicensee("daifuku_consultant_co_jp_20230612");
	}

	/** 顧客オプション deepforest_tech_co_jp_20250129 */
	public static boolean option_deepforest_tech_co_jp_20250129() {
		return isLicensee("deepforest_tech_co_jp_20250129");
	}

	/** 顧客オプション dme_co_jp_20240718 */
	public static boolean option_dme_co_jp_20240718() {
		return isLicensee("dme_co_jp_20240718");
	}

	/** 顧客オプション dokairen_okinawa_20150919 */
	public static boolean option_dokairen_okinawa_20150919() {
		return isLicensee("dokairen_okinawa_20150919");
	}

	/** 顧客オプション freescale_biz_20200623 */
	public static boolean option_freescale_biz_20200623() {
		return isLicensee("freescale_biz_20200623");
	}

	/** 顧客オプション freescale_biz_20240118 */
	public static boolean option_freescale_biz_20240118() {
		return isLicensee("freescale_biz_20240118");
	}

	/** 顧客オプション fukken_co_jp_20150910 */
	public static boolean option_fukken_co_jp_20150910() {
		return isLicensee("fukken_co_jp_20150910");
	}

	/** 顧客オプション fukken_co_jp_20160723 */
	public static boolean option_fukken_co_jp_20160723() {
		return isLicensee("fukken_co_jp_20160723");
	}

	/** 顧客オプション fukken_co_jp_20161212 */
	public static boolean option_fukken_co_jp_20161212() {
		return isLicensee("fukken_co_jp_20161212");
	}

	/** 顧客オプション fukken_co_jp_20190201 */
	public static boolean option_fukken_co_jp_20190201() {
		return isLicensee("fukken_co_jp_20190201");
	}

	/** 顧客オプション geo_labo_jp_20170831 */
	public static boolean option_geo_labo_jp_20170831() {
		return isLicensee("geo_labo_jp_20170831");
	}

	/** 顧客オプション hamada_chosashi_com_20230308 */
	public static boolean option_hamada_chosashi_com_20230308() {
		return isLicensee("hamada_chosashi_com_20230308");
	}

	/** 顧客オプション hfcnet_co_jp_20191125 */
	public static boolean option_hfcnet_co_jp_20191125() {
		return isLicensee("hfcnet_co_jp_20191125");
	}

	/** 顧客オプション hiroki_hatsuo_20140916 */
	public static boolean option_hiroki_hatsuo_20140916() {
		return isLicensee("hiroki_hatsuo_20140916");
	}

	/** 顧客オプション hiroshima_prefecture_20150525 */
	public static boolean option_hiroshima_prefecture_20150525() {
		return isLicensee("hiroshima_prefecture_20150525");
	}

	/** 顧客オプション hokkai_jp_20181222 */
	public static boolean option_hokkai_jp_20181222() {
		return isLicensee("hokkai_jp_20181222");
	}

	/** 顧客オプション hokkaido_prefecture_20150828 */
	public static boolean option_hokkaido_prefecture_20150828() {
		return isLicensee("hokkaido_prefecture_20150828");
	}

	/** 顧客オプション ibaraki_prefecture_20151013 */
	public static boolean option_ibaraki_prefecture_20151013() {
		return isLicensee("ibaraki_prefecture_20151013");
	}

	/** 顧客オプション insiek_co_jp_20250228 */
	public static boolean option_insiek_co_jp_20250228() {
		return isLicensee("insiek_co_jp_20250228");
	}

	/** 顧客オプション ituro_sa_email_ne_jp_20230226 */
	public static boolean option_ituro_sa_email_ne_jp_20230226() {
		return isLicensee("ituro_sa_email_ne_jp_20230226");
	}

	/** 顧客オプション iwate_nss_kk */
	public static boolean option_iwate_nss_kk() {
		return isLicensee("iwate_nss_kk");
	}

	/** 顧客オプション janus_co_jp_20180529 */
	public static boolean option_janus_co_jp_20180529() {
		return isLicensee("janus_co_jp_20180529");
	}

	/** 顧客オプション kamiinashinrin_or_jp_20191017 */
	public static boolean option_kamiinashinrin_or_jp_20191017() {
		return isLicensee("kamiinashinrin_or_jp_20191017");
	}

	/** 顧客オプション kanal_co_jp_20170510 */
	public static boolean option_kanal_co_jp_20170510() {
		return isLicensee("kanal_co_jp_20170510");
	}

	/** 顧客オプション kanko_cityis_co_jp_20161026 */
	public static boolean option_kanko_cityis_co_jp_20161026() {
		return isLicensee("kanko_cityis_co_jp_20161026");
	}

	/** 顧客オプション kantey_com_20200205 */
	public static boolean option_kantey_com_20200205() {
		return isLicensee("kantey_com_20200205");
	}

	/** 顧客オプション kikuchi_con_co_jp_20231222 */
	public static boolean option_kikuchi_con_co_jp_20231222() {
		return isLicensee("kikuchi_con_co_jp_20231222");
	}

	/** 顧客オプション kk_atec_jp_20191210 */
	public static boolean option_kk_atec_jp_20191210() {
		return isLicensee("kk_atec_jp_20191210");
	}

	/** 顧客オプション kk_grp_20140821 */
	public static boolean option_kk_grp_20140821() {
		return isLicensee("kk_grp_20140821");
	}

	/** 顧客オプション kk_grp_jp_20170228 */
	public static boolean option_kk_grp_jp_20170228() {
		return isLicensee("kk_grp_jp_20170228");
	}

	/** 顧客オプション kk_grp_jp_20201018 */
	public static boolean option_kk_grp_jp_20201018() {
		return isLicensee("kk_grp_jp_20201018");
	}

	/** 顧客オプション kk_grp_jp_20230127 */
	public static boolean option_kk_grp_jp_20230127() {
		return isLicensee("kk_grp_jp_20230127");
	}

	/** 顧客オプション kkc_co_jp_20180723 */
	public static boolean option_kkc_co_jp_20180723() {
		return isLicensee("kkc_co_jp_20180723");
	}

	/** 顧客オプション kochi_prefecture_20150306 */
	public static boolean option_kochi_prefecture_20150306() {
		return isLicensee("kochi_prefecture_20150306");
	}

	/** 顧客オプション kyowakogyo */
	public static boolean option_kyowakogyo() {
		return isLicensee("kyowakogyo");
	}

	/** 顧客オプション nagano_prefecture_20151013 */
	public static boolean option_nagano_prefecture_20151013() {
		return isLicensee("nagano_prefecture_20151013");
	}

	/** 顧客オプション nais21_co_jp */
	public static boolean option_nais21_co_jp() {
		return isLicensee("nais21_co_jp");
	}

	/** 顧客オプション nais21_co_jp_20200206 */
	public static boolean option_nais21_co_jp_20200206() {
		return isLicensee("nais21_co_jp_20200206");
	}

	/** 顧客オプション nais21_co_jp_20241219 */
	public static boolean option_nais21_co_jp_20241219() {
		return isLicensee("nais21_co_jp_20241219");
	}

	/** 顧客オプション nakano_gijyutsu_co_jp_20161116 */
	public static boolean option_nakano_gijyutsu_co_jp_20161116() {
		return isLicensee("nakano_gijyutsu_co_jp_20161116");
	}

	/** 顧客オプション nansei_kankyo_co_jp_20211116 */
	public static boolean option_nansei_kankyo_co_jp_20211116() {
		return isLicensee("nansei_kankyo_co_jp_20211116");
	}

	/** 顧客オプション nikken_gcon_co_jp_20221122 */
	public static boolean option_nikken_gcon_co_jp_20221122() {
		return isLicensee("nikken_gcon_co_jp_20221122");
	}

	/** 顧客オプション nobelsgroup_com_20220324 */
	public static boolean option_nobelsgroup_com_20220324() {
		return isLicensee("nobelsgroup_com_20220324");
	}

	/** 顧客オプション nss_kk_fukushima */
	public static boolean option_nss_kk_fukushima() {
		return isLicensee("nss_kk_fukushima");
	}

	/** 顧客オプション ogura_20171119 */
	public static boolean option_ogura_20171119() {
		return isLicensee("ogura_20171119");
	}

	/** 顧客オプション oki_k_yoronchosashi_com_20230301 */
	public static boolean option_oki_k_yoronchosashi_com_20230301() {
		return isLicensee("oki_k_yoronchosashi_com_20230301");
	}

	/** 顧客オプション pasco_20140627 */
	public static boolean option_pasco_20140627() {
		return isLicensee("pasco_20140627");
	}

	/** 顧客オプション pasco_20201109_1 */
	public static boolean option_pasco_20201109_1() {
		return isLicensee("pasco_20201109_1");
	}

	/** 顧客オプション pasco_20201109_2 */
	public static boolean option_pasco_20201109_2() {
		return isLicensee("pasco_20201109_2");
	}

	/** 顧客オプション pasco_20201109_3 */
	public static boolean option_pasco_20201109_3() {
		return isLicensee("pasco_20201109_3");
	}

	/** 顧客オプション pasco_20240813 */
	public static boolean option_pasco_20240813() {
		return isLicensee("pasco_20240813");
	}

	/** 顧客オプション pasco_co_jp_20210917 */
	public static boolean option_pasco_co_jp_20210917() {
		return isLicensee("pasco_co_jp_20210917");
	}

	/** 顧客オプション ritsumei_20140918 */
	public static boolean option_ritsumei_20140918() {
		return isLicensee("ritsumei_20140918");
	}

	/** 顧客オプション sairs_co_jp_20220519 */
	public static boolean option_sairs_co_jp_20220519() {
		return isLicensee("sairs_co_jp_20220519");
	}

	/** 顧客オプション sairs_co_jp_20250709 */
	public static boolean option_sairs_co_jp_20250709() {
		return isLicensee("sairs_co_jp_20250709");
	}

	/** 顧客オプション saitama_pref_20170208a */
	public static boolean option_saitama_pref_20170208a() {
		return isLicensee("saitama_pref_20170208a");
	}

	/** 顧客オプション saitama_pref_20170208b */
	public static boolean option_saitama_pref_20170208b() {
		return isLicensee("saitama_pref_20170208b");
	}

	/** 顧客オプション saitama_pref_20170208c */
	public static boolean option_saitama_pref_20170208c() {
		return isLicensee("saitama_pref_20170208c");
	}

	/** 顧客オプション saitama_pref_20170208d */
	public static boolean option_saitama_pref_20170208d() {
		return isLicensee("saitama_pref_20170208d");
	}

	/** 顧客オプション sanyu_con_20140901 */
	public static boolean option_sanyu_con_20140901() {
		return isLicensee("sanyu_con_20140901");
	}

	/** 顧客オプション shinei2170_co_jp_20200828 */
	public static boolean option_shinei2170_co_jp_20200828() {
		return isLicensee("shinei2170_co_jp_20200828");
	}

	/** 顧客オプション shinrin_pref_shimane_lg_jp */
	public static boolean option_shinrin_pref_shimane_lg_jp() {
		return isLicensee("shinrin_pref_shimane_lg_jp");
	}

	/** 顧客オプション socken_jp_20180511 */
	public static boolean option_socken_jp_20180511() {
		return isLicensee("socken_jp_20180511");
	}

	/** 顧客オプション stellargreen_co_jp_20240528 */
	public static boolean option_stellargreen_co_jp_20240528() {
		return isLicensee("stellargreen_co_jp_20240528");
	}

	/** 顧客オプション sunsun_mtd_biglobe_ne_jp_20230320 */
	public static boolean option_sunsun_mtd_biglobe_ne_jp_20230320() {
		return isLicensee("sunsun_mtd_biglobe_ne_jp_20230320");
	}

	/** 顧客オプション survey_5gru_20230216 */
	public static boolean option_survey_5gru_20230216() {
		return isLicensee("survey_5gru_20230216");
	}

	/** 顧客オプション t_k_c_minami_clock_ocn_ne_jp_20230331 */
	public static boolean option_t_k_c_minami_clock_ocn_ne_jp_20230331() {
		return isLicensee("t_k_c_minami_clock_ocn_ne_jp_20230331");
	}

	/** 顧客オプション t_upc_com_20240604 */
	public static boolean option_t_upc_com_20240604() {
		return isLicensee("t_upc_com_20240604");
	}

	/** 顧客オプション tac_e_co_jp_20241223 */
	public static boolean option_tac_e_co_jp_20241223() {
		return isLicensee("tac_e_co_jp_20241223");
	}

	/** 顧客オプション takasaki_co_jp_20200430 */
	public static boolean option_takasaki_co_jp_20200430() {
		return isLicensee("takasaki_co_jp_20200430");
	}

	/** 顧客オプション tamaas_20190710 */
	public static boolean option_tamaas_20190710() {
		return isLicensee("tamaas_20190710");
	}

	/** 顧客オプション techno_tohoku_co_jp */
	public static boolean option_techno_tohoku_co_jp() {
		return isLicensee("techno_tohoku_co_jp");
	}

	/** 顧客オプション teikoku_eng_co_jp_20180219 */
	public static boolean option_teikoku_eng_co_jp_20180219() {
		return isLicensee("teikoku_eng_co_jp_20180219");
	}

	/** 顧客オプション teikoku_eng_co_jp_20250516 */
	public static boolean option_teikoku_eng_co_jp_20250516() {
		return isLicensee("teikoku_eng_co_jp_20250516");
	}

	/** 顧客オプション tgt_co_jp_20170501 */
	public static boolean option_tgt_co_jp_20170501() {
		return isLicensee("tgt_co_jp_20170501");
	}

	/** 顧客オプション toa_ct_co_jp_20180922 */
	public static boolean option_toa_ct_co_jp_20180922() {
		return isLicensee("toa_ct_co_jp_20180922");
	}

	/** 顧客オプション toa_ct_co_jp_20220215 */
	public static boolean option_toa_ct_co_jp_20220215() {
		return isLicensee("toa_ct_co_jp_20220215");
	}

	/** 顧客オプション visual_systems_20170209 */
	public static boolean option_visual_systems_20170209() {
		return isLicensee("visual_systems_20170209");
	}

	/** 顧客オプション wakuni_com_20181111 */
	public static boolean option_wakuni_com_20181111() {
		return isLicensee("wakuni_com_20181111");
	}

	/** 顧客オプション wesco_co_jp_20190520 */
	public static boolean option_wesco_co_jp_20190520() {
		return isLicensee("wesco_co_jp_20190520");
	}

	/** 顧客オプション wesco_co_jp_20230721 */
	public static boolean option_wesco_co_jp_20230721() {
		return isLicensee("wesco_co_jp_20230721");
	}
}
