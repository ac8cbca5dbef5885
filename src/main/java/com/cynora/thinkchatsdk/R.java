package com.cynora.thinkchatsdk;

/**
 * 应用资源 id，供用户直接访问资源
 *
 */
public final class R {
	/**
	 * 属性资源
	 *
	 */
	public static final class attr {
	};

	/**
	 * 界面尺寸资源
	 *
	 */
	public static final class dimen {
		public static int activity_horizontal_margin = 0x7f020000;

		public static int activity_vertical_margin = 0x7f020001;
	}

	/**
	 * 样式资源
	 *
	 */
	public static final class style {
		public static int AppBaseTheme = 0x7f040000;

		/** Application theme. */
		public static int AppTheme = 0x7f040001;
	}

	/**
	 * 字符串资源
	 *
	 */
	public static final class string {

		public static int action_settings = 0x7f030001;

		public static int been_remove_by_admin = 0x7f030014;

		public static int error_host = 0x7f03000a;

		public static int file_download_failed = 0x7f030015;

		public static int hello_world = 0x7f030000;

		public static int load_error = 0x7f030012;

		public static int network_error = 0x7f030008;

		public static int please_input_file_path = 0x7f03000e;

		public static int please_input_host = 0x7f030004;

		public static int please_input_listener = 0x7f030007;

		public static int please_input_location_info = 0x7f03000f;

		public static int please_input_password = 0x7f030003;

		public static int please_input_picture_path = 0x7f03000d;

		public static int please_input_port = 0x7f030005;

		public static int please_input_resourcename = 0x7f030006;

		public static int please_input_uid = 0x7f030002;

		public static int please_input_voice_path = 0x7f03000c;

		public static int please_login = 0x7f030011;

		public static int send_message_failed = 0x7f030010;

		public static int tc_group_operate_failed = 0x7f030013;

		public static int timeout = 0x7f03000b;

		public static int unknown_addr = 0x7f030009;
	}
};
