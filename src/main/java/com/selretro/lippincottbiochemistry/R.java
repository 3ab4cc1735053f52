package com.selretro.lippincottbiochemistry;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int allowCombinedTopics=0x7f090004;
        public static final int backdoor=0x7f09000a;
        public static final int isNook=0x7f090009;
        public static final int showIncorrectAsExplanation=0x7f090006;
        public static final int showPassagePrompt=0x7f090007;
        public static final int showQuestionPrompt=0x7f090008;
        public static final int upgradeFromMainPage=0x7f090005;
        public static final int useBackgroundColor=0x7f090003;
        public static final int useMaterialColors=0x7f090001;
        public static final int useMaterialIcons=0x7f090002;
        public static final int usesSubcategory=0x7f090000;
    }
    public static final class color {
        public static final int accent=0x7f0a0001;
        public static final int black=0x7f0a0004;
        public static final int completedlistitem=0x7f0a0009;
        public static final int darkgray=0x7f0a0008;
        public static final int evenlistitem=0x7f0a000a;
        public static final int final2minutes=0x7f0a000d;
        public static final int final30seconds=0x7f0a000c;
        public static final int gray=0x7f0a0005;
        public static final int librow_background=0x7f0a000e;
        public static final int light_gray=0x7f0a0007;
        public static final int main_color=0x7f0a0002;
        public static final int minor_text_color=0x7f0a0006;
        public static final int oddlistitem=0x7f0a000b;
        public static final int text_on_gradient1=0x7f0a000f;
        public static final int title_bar_color=0x7f0a0000;
        public static final int white=0x7f0a0003;
    }
    public static final class dimen {
        public static final int mainButtonPadding=0x7f0b0001;
        public static final int mainButtonSize=0x7f0b0000;
    }
    public static final class string {
        public static final int aboutLibraryText=0x7f070012;
        public static final int aboutTheLibrary=0x7f070011;
        public static final int analytics_button_label=0x7f070013;
        public static final int app_name=0x7f070001;
        public static final int assetAboutFilename=0x7f07000f;
        public static final int availableSetsUrl=0x7f070005;
        public static final int availableTopicsTitle=0x7f070014;
        public static final int billing_not_supported_message=0x7f070033;
        public static final int billing_not_supported_title=0x7f070032;
        public static final int cannot_connect_message=0x7f070035;
        public static final int cannot_connect_title=0x7f070034;
        public static final int default_font_size=0x7f070030;
        public static final int default_max_questions=0x7f070031;
        public static final int download_service_name=0x7f070004;
        public static final int explanation=0x7f070015;
        public static final int extraBaseUrl=0x7f07000b;
        public static final int flaggedTopicName=0x7f070016;
        public static final int flurryAppId=0x7f070003;
        public static final int help_url=0x7f070036;
        public static final int iapActivityHelperClass=0x7f070010;
        public static final int iapSkuBase=0x7f070009;
        public static final int imageSrcTag=0x7f070000;
        public static final int installedGroupTitle=0x7f070017;
        public static final int learn_more=0x7f070037;
        public static final int libraryList=0x7f070018;
        public static final int licenseKey=0x7f07000d;
        public static final int mainImageFilename=0x7f07000e;
        public static final int materialsDataBaseFilename=0x7f070008;
        public static final int moreToComeMessage=0x7f07001a;
        public static final int moreToComeTitle=0x7f070019;
        public static final int networkUnavailable=0x7f07001b;
        public static final int noNetworkNoDownloads=0x7f07001c;
        public static final int okay=0x7f07001d;
        public static final int passwordMultiplier=0x7f070007;
        public static final int practiceQuizCompleted=0x7f07001e;
        public static final int pref_debug_mode=0x7f07002f;
        public static final int pref_font_size=0x7f07002d;
        public static final int pref_max_questions_per_quiz=0x7f07002e;
        public static final int pref_show_answers_immediately=0x7f07002b;
        public static final int pref_show_timer=0x7f07002c;
        public static final int premiumSetBaseUrl=0x7f070006;
        public static final int purchase=0x7f07001f;
        public static final int purchaseIdColumnName=0x7f07000a;
        public static final int questions_button_label=0x7f070020;
        public static final int requiredLibItemTag=0x7f07000c;
        public static final int restoring_transactions=0x7f070038;
        public static final int resumingCompletedSetMsg=0x7f070029;
        public static final int resumingPartiallyCompletedSetMsg=0x7f07002a;
        public static final int select=0x7f070021;
        public static final int select_test_size_instructions=0x7f070022;
        public static final int sorry=0x7f070023;
        public static final int sorry_thats_wrong=0x7f070024;
        public static final int title_text=0x7f070002;
        public static final int tryAgain=0x7f070025;
        public static final int uninstall=0x7f070026;
        public static final int upgradeRequiredMsg=0x7f070027;
        public static final int you_are_correct=0x7f070028;
    }
    public static final class anim {
        public static final int fadeout=0x7f040000;
    }
    public static final class drawable {
        public static final int alert_download_progress_0=0x7f020000;
        public static final int alert_download_progress_1=0x7f020001;
        public static final int alert_download_progress_2=0x7f020002;
        public static final int alert_download_progress_3=0x7f020003;
        public static final int alert_download_progress_4=0x7f020004;
        public static final int alert_download_progress_5=0x7f020005;
        public static final int animated_download_status_icon=0x7f020006;
        public static final int answer_background=0x7f020007;
        public static final int background_correct=0x7f020008;
        public static final int background_wrong_choice=0x7f020009;
        public static final int ball_colored=0x7f02000a;
        public static final int ball_gray=0x7f02000b;
        public static final int black_button_background=0x7f02000c;
        public static final int blackflag=0x7f02000d;
        public static final int bookmark=0x7f02000e;
        public static final int cardbackground=0x7f02000f;
        public static final int check_small=0x7f020010;
        public static final int divider_background=0x7f020011;
        public static final int footer1=0x7f020012;
        public static final int gradient1=0x7f020013;
        public static final int gradient2=0x7f020014;
        public static final int gwhiz_splash=0x7f020015;
        public static final int header=0x7f020016;
        public static final int header1=0x7f020017;
        public static final int icon=0x7f020018;
        public static final int list_row_background=0x7f020019;
        public static final int normal_answer_background=0x7f02001a;
        public static final int product_background=0x7f02001b;
        public static final int redflag=0x7f02001c;
        public static final int rounded_corners_accent=0x7f02001d;
        public static final int roundedcorners1=0x7f02001e;
        public static final int roundedcorners2=0x7f02001f;
        public static final int roundedcorners3=0x7f020020;
        public static final int selected_answer_background=0x7f020021;
        public static final int selected_product_background=0x7f020022;
        public static final int solid_colored=0x7f020023;
        public static final int solid_gray=0x7f020024;
        public static final int study_background=0x7f020025;
        public static final int title_image=0x7f020026;
        public static final int titlebar_background=0x7f020027;
        public static final int titlebgsm=0x7f020028;
        public static final int toolbar_text_color=0x7f020029;
        public static final int unpurchased_item_background=0x7f02002a;
        public static final int very_rounded_corners_accent=0x7f02002b;
        public static final int white_enabled_gray_disabled=0x7f02002c;
    }
    public static final class array {
        public static final int font_size_entries=0x7f0c0000;
        public static final int font_size_values=0x7f0c0001;
        public static final int max_questions_entries=0x7f0c0002;
        public static final int max_questions_values=0x7f0c0003;
    }
    public static final class integer {
        public static final int requiredDataVersion=0x7f080001;
        public static final int zipAssetSize=0x7f080000;
    }
    public static final class style {
        public static final int Answer=0x7f060004;
        public static final int AnswerLink=0x7f060005;
        public static final int GWhizTextAppearance=0x7f060000;
        public static final int ProductListView=0x7f060011;
        public static final int ProgressText=0x7f060006;
        public static final int backgroundGradient=0x7f060018;
        public static final int bottomBarButton=0x7f060008;
        public static final int buyButton=0x7f060016;
        public static final int filler=0x7f06000d;
        public static final int landscapeFiller=0x7f060003;
        public static final int mainButton=0x7f06000a;
        public static final int mainProgressBarText=0x7f060017;
        public static final int minorTextAppearance=0x7f060010;
        public static final int myDialogStyle=0x7f06000e;
        public static final int portraitHorizontal=0x7f060001;
        public static final int portraitVertical=0x7f060002;
        public static final int reviewButton=0x7f060007;
        public static final int statusTextStyle=0x7f06000f;
        public static final int testCompleteDialog=0x7f060015;
        public static final int testSizeButton=0x7f060009;
        public static final int titleButton=0x7f06000b;
        public static final int titleText=0x7f06000c;
        public static final int toolbarButton=0x7f060012;
        public static final int toolbarImage=0x7f060013;
        public static final int toolbarText=0x7f060014;
    }
    public static final class id {
        public static final int aboutLibraryButton=0x7f0d0008;
        public static final int analysis=0x7f0d0011;
        public static final int answer0=0x7f0d002d;
        public static final int answer1=0x7f0d002e;
        public static final int answer10=0x7f0d0037;
        public static final int answer11=0x7f0d0038;
        public static final int answer12=0x7f0d0039;
        public static final int answer13=0x7f0d003a;
        public static final int answer14=0x7f0d003b;
        public static final int answer2=0x7f0d002f;
        public static final int answer3=0x7f0d0030;
        public static final int answer4=0x7f0d0031;
        public static final int answer5=0x7f0d0032;
        public static final int answer6=0x7f0d0033;
        public static final int answer7=0x7f0d0034;
        public static final int answer8=0x7f0d0035;
        public static final int answer9=0x7f0d0036;
        public static final int answers=0x7f0d003c;
        public static final int backgroundImage=0x7f0d0018;
        public static final int buttonContainer=0x7f0d000e;
        public static final int buyButton=0x7f0d0001;
        public static final int buyMoreButton=0x7f0d0046;
        public static final int card=0x7f0d002b;
        public static final int check=0x7f0d004c;
        public static final int divider=0x7f0d0002;
        public static final int dividerImage=0x7f0d0004;
        public static final int dividerLine=0x7f0d0003;
        public static final int explanation=0x7f0d003f;
        public static final int extraButton=0x7f0d0025;
        public static final int filterButton=0x7f0d0021;
        public static final int flagButton=0x7f0d0022;
        public static final int flagImage=0x7f0d0027;
        public static final int groupTitle=0x7f0d0009;
        public static final int helpButton=0x7f0d0026;
        public static final int horizontalSeparator=0x7f0d0005;
        public static final int itemPickerList=0x7f0d0006;
        public static final int layout_root=0x7f0d003d;
        public static final int libItem=0x7f0d000a;
        public static final int libItemIcon=0x7f0d000b;
        public static final int mainImage=0x7f0d000d;
        public static final int mainProgressBar=0x7f0d0013;
        public static final int menuBar=0x7f0d0020;
        public static final int okButton=0x7f0d0041;
        public static final int okay=0x7f0d0042;
        public static final int premise=0x7f0d0029;
        public static final int progressArea=0x7f0d0012;
        public static final int progressBar=0x7f0d004d;
        public static final int progressMessage=0x7f0d0014;
        public static final int progressText=0x7f0d001c;
        public static final int question=0x7f0d002c;
        public static final int questions=0x7f0d000f;
        public static final int quizButton=0x7f0d0048;
        public static final int resources=0x7f0d0010;
        public static final int reviewButton=0x7f0d0040;
        public static final int reviewMenuBar=0x7f0d0007;
        public static final int reviewScroll=0x7f0d003e;
        public static final int scoreText=0x7f0d001d;
        public static final int selectAllButton=0x7f0d0049;
        public static final int settingsButton=0x7f0d0024;
        public static final int splashImage=0x7f0d0016;
        public static final int splitView=0x7f0d0028;
        public static final int startOverButton=0x7f0d0023;
        public static final int studyFrame=0x7f0d0017;
        public static final int studyRoot=0x7f0d0019;
        public static final int studyScroll=0x7f0d002a;
        public static final int timeText=0x7f0d001e;
        public static final int title=0x7f0d000c;
        public static final int titleImage=0x7f0d0015;
        public static final int titleLine=0x7f0d001a;
        public static final int title_bar=0x7f0d0043;
        public static final int title_text=0x7f0d0044;
        public static final int toolbarArea=0x7f0d001f;
        public static final int topStatusLine=0x7f0d001b;
        public static final int topic=0x7f0d004e;
        public static final int topicBottomButtons=0x7f0d0047;
        public static final int topicTitle=0x7f0d0045;
        public static final int topicWrapper=0x7f0d004b;
        public static final int topic_list=0x7f0d004a;
        public static final int webview=0x7f0d0000;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
    public static final class layout {
        public static final int analysis=0x7f030000;
        public static final int buypage=0x7f030001;
        public static final int divider=0x7f030002;
        public static final int help_web_view=0x7f030003;
        public static final int horizontalseparator=0x7f030004;
        public static final int item_picker_dialog=0x7f030005;
        public static final int item_picker_row=0x7f030006;
        public static final int library=0x7f030007;
        public static final int library_item_row=0x7f030008;
        public static final int main=0x7f030009;
        public static final int multiple_choice=0x7f03000a;
        public static final int progress_report=0x7f03000b;
        public static final int quiz_card=0x7f03000c;
        public static final int review_dialog=0x7f03000d;
        public static final int test_complete_dialog=0x7f03000e;
        public static final int title_bar=0x7f03000f;
        public static final int topic_list=0x7f030010;
        public static final int topic_row=0x7f030011;
        public static final int web_view=0x7f030012;
    }
}
