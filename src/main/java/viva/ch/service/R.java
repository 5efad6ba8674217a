package viva.ch.service;

public final class R
{
  private R()
  {
  }

  public static final class attr
  {
    public static final int coordinatorLayoutStyle = 2130968830;
    public static final int font = 2130968937;
    public static final int fontProviderAuthority = 2130968939;
    public static final int fontProviderCerts = 2130968940;
    public static final int fontProviderFetchStrategy = 2130968941;
    public static final int fontProviderFetchTimeout = 2130968942;
    public static final int fontProviderPackage = 2130968943;
    public static final int fontProviderQuery = 2130968944;
    public static final int fontStyle = 2130968945;
    public static final int fontWeight = 2130968946;
    public static final int keylines = 2130969025;
    public static final int layout_anchor = 2130969028;
    public static final int layout_anchorGravity = 2130969029;
    public static final int layout_behavior = 2130969030;
    public static final int layout_dodgeInsetEdges = 2130969067;
    public static final int layout_insetEdge = 2130969077;
    public static final int layout_keyline = 2130969078;
    public static final int statusBarBackground = 2130969374;

    private attr()
    {
    }
  }

  public static final class bool
  {
    public static final int abc_action_bar_embed_tabs = 2131034112;

    private bool()
    {
    }
  }

  public static final class color
  {
    public static final int color_333333 = 2131099715;
    public static final int color_aaaaaa = 2131099747;
    public static final int notification_action_color_filter = 2131100084;
    public static final int notification_icon_bg_color = 2131100085;
    public static final int notification_material_background_media_default_color = 2131100086;
    public static final int primary_text_default_material_dark = 2131100097;
    public static final int ripple_material_light = 2131100110;
    public static final int secondary_text_default_material_dark = 2131100114;
    public static final int secondary_text_default_material_light = 2131100115;

    private color()
    {
    }
  }

  public static final class dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131165272;
    public static final int compat_button_inset_vertical_material = 2131165273;
    public static final int compat_button_padding_horizontal_material = 2131165274;
    public static final int compat_button_padding_vertical_material = 2131165275;
    public static final int compat_control_corner_material = 2131165276;
    public static final int font_13_sp = 2131165371;
    public static final int font_16_sp = 2131165372;
    public static final int font_18_sp = 2131165373;
    public static final int notification_action_icon_size = 2131165446;
    public static final int notification_action_text_size = 2131165447;
    public static final int notification_big_circle_margin = 2131165448;
    public static final int notification_content_margin_start = 2131165449;
    public static final int notification_large_icon_height = 2131165450;
    public static final int notification_large_icon_width = 2131165451;
    public static final int notification_main_column_padding_top = 2131165452;
    public static final int notification_media_narrow_margin = 2131165453;
    public static final int notification_right_icon_size = 2131165454;
    public static final int notification_right_side_padding_top = 2131165455;
    public static final int notification_small_icon_background_padding = 2131165456;
    public static final int notification_small_icon_size_as_large = 2131165457;
    public static final int notification_subtext_size = 2131165458;
    public static final int notification_top_pad = 2131165459;
    public static final int notification_top_pad_large_text = 2131165460;
    public static final int topbar_height = 2131165512;

    private dimen()
    {
    }
  }

  public static final class drawable
  {
    public static final int ic_launcher = 2131231575;
    public static final int notification_action_background = 2131231958;
    public static final int notification_bg = 2131231959;
    public static final int notification_bg_low = 2131231960;
    public static final int notification_bg_low_normal = 2131231961;
    public static final int notification_bg_low_pressed = 2131231962;
    public static final int notification_bg_normal = 2131231963;
    public static final int notification_bg_normal_pressed = 2131231964;
    public static final int notification_icon_background = 2131231965;
    public static final int notification_template_icon_bg = 2131231966;
    public static final int notification_template_icon_low_bg = 2131231967;
    public static final int notification_tile_bg = 2131231968;
    public static final int notify_panel_notification_icon_bg = 2131231969;
    public static final int search_input_background = 2131232153;

    private drawable()
    {
    }
  }

  public static final class id
  {
    public static final int action0 = 2131296289;
    public static final int action_container = 2131296297;
    public static final int action_divider = 2131296299;
    public static final int action_image = 2131296300;
    public static final int action_text = 2131296306;
    public static final int actions = 2131296307;
    public static final int async = 2131296463;
    public static final int blocking = 2131296509;
    public static final int bottom = 2131296511;
    public static final int cancel_action = 2131296601;
    public static final int chronometer = 2131296639;
    public static final int end = 2131296950;
    public static final int end_padder = 2131296951;
    public static final int et_topbar_searchInput = 2131296979;
    public static final int forever = 2131297024;
    public static final int icon = 2131297225;
    public static final int icon_group = 2131297226;
    public static final int info = 2131297242;
    public static final int italic = 2131297256;
    public static final int iv_topbar_btn = 2131297324;
    public static final int left = 2131297407;
    public static final int left_container = 2131297409;
    public static final int line1 = 2131297420;
    public static final int line3 = 2131297421;
    public static final int ll_topbar_title = 2131297475;
    public static final int media_actions = 2131297793;
    public static final int none = 2131298001;
    public static final int normal = 2131298002;
    public static final int notification_background = 2131298003;
    public static final int notification_main_column = 2131298004;
    public static final int notification_main_column_container = 2131298005;
    public static final int right = 2131298189;
    public static final int right_container = 2131298190;
    public static final int right_icon = 2131298191;
    public static final int right_side = 2131298196;
    public static final int start = 2131298445;
    public static final int status_bar_latest_event_content = 2131298447;
    public static final int tag_transition_group = 2131298466;
    public static final int text = 2131298744;
    public static final int text2 = 2131298745;
    public static final int time = 2131298766;
    public static final int title = 2131298768;
    public static final int top = 2131298783;
    public static final int topbar_left_view = 2131298799;
    public static final int topbar_middle_view = 2131298800;
    public static final int topbar_right_view = 2131298801;
    public static final int tv_topbar_left = 2131298914;
    public static final int tv_topbar_right = 2131298915;
    public static final int tv_topbar_title = 2131298916;

    private id()
    {
    }
  }

  public static final class integer
  {
    public static final int cancel_button_image_alpha = 2131361796;
    public static final int status_bar_notification_info_maxnum = 2131361802;

    private integer()
    {
    }
  }

  public static final class layout
  {
    public static final int notification_action = 2131427827;
    public static final int notification_action_tombstone = 2131427828;
    public static final int notification_media_action = 2131427829;
    public static final int notification_media_cancel_action = 2131427830;
    public static final int notification_template_big_media = 2131427831;
    public static final int notification_template_big_media_custom = 2131427832;
    public static final int notification_template_big_media_narrow = 2131427833;
    public static final int notification_template_big_media_narrow_custom = 2131427834;
    public static final int notification_template_custom_big = 2131427835;
    public static final int notification_template_icon_group = 2131427836;
    public static final int notification_template_lines_media = 2131427837;
    public static final int notification_template_media = 2131427838;
    public static final int notification_template_media_custom = 2131427839;
    public static final int notification_template_part_chronometer = 2131427840;
    public static final int notification_template_part_time = 2131427841;
    public static final int topbar_base_view = 2131427936;
    public static final int topbar_left_view = 2131427937;
    public static final int topbar_middle_view = 2131427938;
    public static final int topbar_right_view = 2131427939;

    private layout()
    {
    }
  }

  public static final class string
  {
    public static final int app_name = 2131623983;
    public static final int search_input_hint = 2131624432;
    public static final int status_bar_notification_info_overflow = 2131624651;

    private string()
    {
    }
  }

  public static final class style
  {
    public static final int AppBaseTheme = 2131689480;
    public static final int AppTheme = 2131689481;
    public static final int TextAppearance_Compat_Notification = 2131689842;
    public static final int TextAppearance_Compat_Notification_Info = 2131689843;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131689844;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131689845;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689846;
    public static final int TextAppearance_Compat_Notification_Media = 2131689847;
    public static final int TextAppearance_Compat_Notification_Time = 2131689848;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131689849;
    public static final int TextAppearance_Compat_Notification_Title = 2131689850;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131689851;
    public static final int Widget_Compat_NotificationActionContainer = 2131689976;
    public static final int Widget_Compat_NotificationActionText = 2131689977;
    public static final int Widget_Support_CoordinatorLayout = 2131689989;

    private style()
    {
    }
  }

  public static final class styleable
  {
    public static final int[] CoordinatorLayout = { 2130969025, 2130969374 };
    public static final int CoordinatorLayout_keylines = 0;
    public static final int CoordinatorLayout_statusBarBackground = 1;
    public static final int[] CoordinatorLayout_Layout = { 16842931, 2130969028, 2130969029, 2130969030, 2130969067, 2130969077, 2130969078 };
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
    public static final int[] FontFamily = { 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944 };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130968937, 2130968945, 2130968946 };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;

    private styleable()
    {
    }
  }
}
