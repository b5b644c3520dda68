/*
 * Holds integer identifiers for animation and animator resources, one public static final int
 * field per resource. Most fields get their value from their initializer and are compile-time
 * constants, which other classes compile in directly. The rest are declared blank and assigned
 * once in the static block, so they are read from the field at run time after this class
 * initializes. In declaration order, with the static-block values in their declared places, every
 * value is distinct and strictly increasing.
 */
package app.resources;

/**
 * Resource class for anim
 */
public final class AnimationResources {
	public static final int design_appbar_state_list_animator=2130837504;
	public static final int design_fab_hide_motion_spec=2130837505;
	public static final int design_fab_show_motion_spec=2130837506;
	/**
	 * These four are blank finals whose values come from the static block. They cannot serve as
	 * switch case labels or annotation values, and any read of them triggers initialization of
	 * this class.
	 */
	public static final int linear_indeterminate_line1_head_interpolator;
	public static final int linear_indeterminate_line1_tail_interpolator;
	public static final int linear_indeterminate_line2_head_interpolator;
	public static final int linear_indeterminate_line2_tail_interpolator;
	public static final int m3_btn_elevated_btn_state_list_anim=2130837517;
	public static final int m3_btn_state_list_anim=2130837518;
	public static final int m3_card_elevated_state_list_anim=2130837519;
	public static final int m3_card_state_list_anim=2130837520;
	public static final int m3_chip_state_list_anim=2130837521;
	public static final int m3_elevated_chip_state_list_anim=2130837522;
	public static final int mtrl_btn_state_list_anim=2130837523;
	public static final int mtrl_btn_unelevated_state_list_anim=2130837524;
	public static final int mtrl_card_state_list_anim=2130837525;
	public static final int mtrl_chip_state_list_anim=2130837526;
	/**
	 * These are assigned 2130837527 through 2130837530 in the static block. That puts them between
	 * mtrl_chip_state_list_anim at 2130837526 and mtrl_extended_fab_state_list_animator at
	 * 2130837531, so the ascending order holds.
	 */
	public static final int mtrl_extended_fab_change_size_collapse_motion_spec;
	public static final int mtrl_extended_fab_change_size_expand_motion_spec;
	public static final int mtrl_extended_fab_hide_motion_spec;
	public static final int mtrl_extended_fab_show_motion_spec;
	public static final int mtrl_extended_fab_state_list_animator=2130837531;
	public static final int mtrl_fab_hide_motion_spec;
	public static final int mtrl_fab_show_motion_spec;
	public static final int mtrl_fab_transformation_sheet_collapse_spec;
	public static final int mtrl_fab_transformation_sheet_expand_spec;

	// Assigned at class initialization, so these are not compile-time constants
	static {
		linear_indeterminate_line1_head_interpolator=2130837513;
		linear_indeterminate_line1_tail_interpolator=2130837514;
		linear_indeterminate_line2_head_interpolator=2130837515;
		linear_indeterminate_line2_tail_interpolator=2130837516;
		mtrl_extended_fab_change_size_collapse_motion_spec=2130837527;
		mtrl_extended_fab_change_size_expand_motion_spec=2130837528;
		mtrl_extended_fab_hide_motion_spec=2130837529;
		mtrl_extended_fab_show_motion_spec=2130837530;
		mtrl_fab_hide_motion_spec=2130837532;
		mtrl_fab_show_motion_spec=2130837533;
		mtrl_fab_transformation_sheet_collapse_spec=2130837534;
		mtrl_fab_transformation_sheet_expand_spec=2130837535;
	}
}
