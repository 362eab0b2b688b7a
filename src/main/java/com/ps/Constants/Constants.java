/*
 * Gathers the app's fixed strings in one place: the server base address, a company site link, six
 * social-profile links, a shared-preferences name, the relative path of each server endpoint, and
 * two JSON strings shaped like an order-history response and a push notification. Callers build a
 * request address by passing one of the relative paths to getMethodUrl, which puts MAIN_URL in
 * front of it. The company and social links are already absolute and skip that step. Nothing here
 * holds state, and no calls need a set order. Every field is a static final String with a constant
 * initializer, so the compiler copies its value into each class that reads it, and editing a value
 * means recompiling those callers too.
 */
package com.ps.Constants;

/**
 * Declares only static members, so callers read them through the class name and never need an
 * instance.
 */
public class Constants {

    /**
     * Every endpoint address starts with this base. It ends in a slash so the relative paths
     * below, which start without one, join with exactly one separator. Dropping that trailing
     * slash would fuse the last base segment with the controller name, and giving a path a leading
     * slash would produce a double slash.
     */
    public static final String MAIN_URL = "https://203.0.113.10/lorry_winsh/index.php/";


    /**
     * Complete address that is used as it stands; passing it through getMethodUrl would nest one
     * absolute address inside another.
     */
    public static final String EN2L_COM = "http://www.company.example/";

    /**
     * This link and the five below are full absolute addresses, so they are not combined with
     * MAIN_URL the way the endpoint paths are.
     */
    public static final String SOCIAL_FACEBOOK = "https://www.facebook.com/sample.page/";
    public static final String SOCIAL_LINKDIN = "https://www.linkedin.com/in/sample-page/";
    public static final String SOCIAL_INSTAGRAM = "https://www.instagram.com/sample.page/";
    public static final String SOCAIL_YOUTUBE = "https://www.youtube.com/channel/SAMPLE_CHANNEL_ID";
    public static final String SOCAIL_PINERSTST = "https://www.pinterest.com/samplepage/";
    public static final String SOCAIL_TWITTER = "https://twitter.com/SAMPLE_PAGE";

    /**
     * Storage name string. Code that saves or reads values under a name only sees data stored
     * under that exact spelling, so renaming it leaves anything saved under the old name out of
     * reach.
     */
    public static final String SHARED_PREF = "lorry_firebase";

    /*Api calling*/
    public static final String REGISTRATION = "Driver/driverRegistration";
    /**
     * Each path is a controller segment, a slash, then an action, with no leading or trailing
     * slash. For example, getMethodUrl(COUNTRY_LIST) returns MAIN_URL followed directly by
     * User/countryList.
     */
    public static final String COUNTRY_LIST = "User/countryList";
    public static final String COMPANY_LIST = "Driver/companyList";
    public static final String INDUSTRY_LIST = "Driver/industryList";
    /**
     * The login, OTP, availability, ride-status, logout and password paths all share the Driver
     * controller segment. That segment is part of each literal, so moving an action to another
     * controller means editing the whole string.
     */
    public static final String LOGIN = "Driver/driverLogin";
    public static final String CHECK_OTP = "Driver/checkOtp";
    public static final String SERVICE_LIST = "Driver/serviceList";
    public static final String VEHICLE_TYPE_LIST = "Driver/vehicleTypeList";
    /**
     * Paths under DriverInfo cover order lists, wallet and account history, admin amounts, payment
     * status, ratings, profile updates and notifications.
     */
    public static final String ORDER_HISTORY = "DriverInfo/driverOrderList";
    /**
     * Holds exactly the same path as DRIVER_WALLET_HISTORY further down. They are separate
     * constants, so editing one leaves the other still pointing at the old action.
     */
    public static final String WALLET_INFO = "DriverInfo/driverWalleteHistory";
    public static final String ADMIN_TOTAL_AMOUNT = "DriverInfo/adminTotalAmount";
    public static final String ADMIN_AMOUNT_PAYMENT = "DriverInfo/adminAmountPayment";
    public static final String AVAILABLE_STATUS = "Driver/setAvailability";
    public static final String PAYMENT_RECEIVED_STATUS = "DriverInfo/paymentStatus";
    public static final String RIDE_STATUS_UPDATE = "Driver/rideStatusUpdate";
    /**
     * ShareOrder is also the segment for TRIP_STATUS_UPDATE, while
     * SHARE_CASH_PAYMENT_STATUS_UPDATE uses ShareOrderInfo. The two prefixes differ only by that
     * suffix, which matters when matching paths by prefix.
     */
    public static final String SHARE_ORDER_HISTORY = "ShareOrder/driverShareOrderList";
    public static final String RE_DRIVER_HISTORY = "DriverInfo/driverTripReport";
    public static final String REVIEW_RATTING = "DriverInfo/giveUserRating";
    public static final String FACEBOOK_LOGIN = "Driver/driverSocialLogin";
    /**
     * The profile update sits under DriverInfo, while the mobile-number and password changes on
     * the next lines sit under Driver.
     */
    public static final String PROFILE_PIC_UPDATE = "DriverInfo/driverProfileUpdate";
    public static final String CHANGE_MOBILE_NUMBER = "Driver/changeNumber";
    public static final String CHANGE_PASSWORD = "Driver/changePassword";
    public static final String NOTIFICATION_LIST = "DriverInfo/getNotification";
    /**
     * The only path under the DriverSetting segment.
     */
    public static final String FORGOT_PASSWORD = "DriverSetting/forgotPassword";
    /**
     * The only path under the Order segment; the other status-changing paths live under Driver or
     * ShareOrder.
     */
    public static final String CANCEL_RIDE_FINALY = "Order/forceCancelOrder";
    public static final String SHARE_CASH_PAYMENT_STATUS_UPDATE = "ShareOrderInfo/shareCashPayment";
    public static final String LOGOUT_API = "Driver/driverLogout";
    public static final String RE_SEND_OTP = "Driver/resendOtp";
    public static final String ACCEPT_REJECT_STATUS = "Driver/reqResponse";
    public static final String TRIP_STATUS_UPDATE = "ShareOrder/tripStatusUpdate";
    public static final String DRIVER_Account_HISTORY = "DriverInfo/driverAccountHistory";
    /**
     * Same string as WALLET_INFO, so getMethodUrl returns identical addresses for both. Equal
     * string literals are interned, so even a reference comparison between the two constants is
     * true.
     */
    public static final String DRIVER_WALLET_HISTORY = "DriverInfo/driverWalleteHistory";
    /**
     * Shares the User segment with COUNTRY_LIST; these are the only two paths under that
     * controller.
     */
    public static final String TERMS_AND_CONDITIONS = "User/termsCondition";
    /**
     * Follows the same controller/action form as the paths above, so it too needs getMethodUrl to
     * become a full address.
     */
    public static final String UPDATE_LAT_LNG="Driver/updateLatLong";


    //Sample JSON payloads
    public static final String vOrderHistory = "{\n" +
            "  \"message\": \"success\",\n" +
            "  \"arabic_message\": \"تم بنجاح\",\n" +
            "  \"result\": [\n" +
            "    {\n" +
            "      \"id\": \"1\",\n" +
            "      \"trip_id\": \"TRIP2018040001\",\n" +
            "      \"route_id\": \"1\",\n" +
            "      \"user_id\": null,\n" +
            "      \"service_id\": \"2\",\n" +
            "      \"sub_service_id\": \"7\",\n" +
            "      \"from_date\": \"2018-04-21\",\n" +
            "      \"to_date\": \"2018-04-30\",\n" +
            "      \"order_date\": \"2018-04-23\",\n" +
            "      \"order_time\": \"11:45:00\",\n" +
            "      \"order_user_date\": \"2018-04-23 17:15:00\",\n" +
            "      \"source_city\": \"4\",\n" +
            "      \"dest_city\": \"5\",\n" +
            "      \"truck_total_box\": \"10\",\n" +
            "      \"box_unit_price\": \"100\",\n" +
            "      \"is_shared\": \"1\",\n" +
            "      \"share_count\": \"2\",\n" +
            "      \"box_count\": \"10\",\n" +
            "      \"is_truck_full\": \"1\",\n" +
            "      \"driver_id\": \"180\",\n" +
            "      \"driver_accept_time\": \"2018-04-21 11:13:52\",\n" +
            "      \"vehicle_id\": \"36\",\n" +
            "      \"trip_status\": \"1\",\n" +
            "      \"total_amount\": null,\n" +
            "      \"is_completed\": \"1\",\n" +
            "      \"is_cancelled\": \"0\",\n" +
            "      \"cancel_by\": \"0\",\n" +
            "      \"cancel_reason\": null,\n" +
            "      \"payment_status\": \"0\",\n" +
            "      \"send_reminder\": \"0\",\n" +
            "      \"created\": \"2018-04-21 11:03:06\",\n" +
            "      \"service_name\": \"Truck\",\n" +
            "      \"sub_service_name\": \"Truck 3.5 sharing\",\n" +
            "      \"source_name\": \"Indore\",\n" +
            "      \"desc_name\": \"Bhopal\",\n" +
            "      \"order_list\": [\n" +
            "        {\n" +
            "          \"share_route_id\": \"1\",\n" +
            "          \"trip_id\": \"TRIP2018040001\",\n" +
            "          \"route_no\": \"RT2018040001\",\n" +
            "          \"order_id\": \"ORD2018040001\",\n" +
            "          \"user_id\": \"320\",\n" +
            "          \"from_date\": \"2018-04-21\",\n" +
            "          \"to_date\": \"2018-04-23\",\n" +
            "          \"source_lat\": \"22.72052\",\n" +
            "          \"source_long\": \"75.859546\",\n" +
            "          \"source_address\": \"12 Sample Street, Indore, India, \",\n" +
            "          \"dest_lat\": \"22.7578462\",\n" +
            "          \"dest_long\": \"75.8810688\",\n" +
            "          \"destination_address\": \"Bhopal, Madhya Pradesh, India\",\n" +
            "          \"box_count\": \"7\",\n" +
            "          \"is_helper\": \"0\",\n" +
            "          \"goods_desc\": \"\",\n" +
            "          \"dest_contact_name\": \"pat\",\n" +
            "          \"dest_contact_no\": \"5550000005\",\n" +
            "          \"est_fare\": \"700\",\n" +
            "          \"tax\": null,\n" +
            "          \"base_fare\": null,\n" +
            "          \"cancellation_charges\": null,\n" +
            "          \"helper_amount\": \"100\",\n" +
            "          \"box_amount\": \"700\",\n" +
            "          \"total_amount\": \"700\",\n" +
            "          \"order_status\": \"0\",\n" +
            "          \"payment_status\": \"0\",\n" +
            "          \"is_payment_due\": \"0\",\n" +
            "          \"paid_amount\": null,\n" +
            "          \"due_amount\": null,\n" +
            "          \"is_completed\": \"1\",\n" +
            "          \"is_cancelled\": \"0\",\n" +
            "          \"cancel_by\": \"0\",\n" +
            "          \"cancel_reason\": null,\n" +
            "          \"user_payment_type\": \"cash\",\n" +
            "          \"payment_type_id\": \"1\",\n" +
            "          \"payment_type\": \"cash\",\n" +
            "          \"created\": \"2018-04-21 11:11:37\",\n" +
            "          \"user_info\": {\n" +
            "            \"user_name\": \"chris taylor\",\n" +
            "            \"email\": \"chris.taylor@mail.example\",\n" +
            "            \"profile_pic\": \"\",\n" +
            "            \"country_code\": \"+91\",\n" +
            "            \"phone\": \"5550000004\",\n" +
            "            \"address\": \"\",\n" +
            "            \"city_name\": null,\n" +
            "            \"country_name\": \"Egypt\"\n" +
            "          }\n" +
            "        },\n" +
            "        {\n" +
            "          \"share_route_id\": \"2\",\n" +
            "          \"trip_id\": \"TRIP2018040001\",\n" +
            "          \"route_no\": \"RT2018040001\",\n" +
            "          \"order_id\": \"ORD2018040002\",\n" +
            "          \"user_id\": \"320\",\n" +
            "          \"from_date\": \"2018-04-21\",\n" +
            "          \"to_date\": \"2018-04-24\",\n" +
            "          \"source_lat\": \"22.74984209555765\",\n" +
            "          \"source_long\": \"75.84459163248538\",\n" +
            "          \"source_address\": \"34 Example Road, Indore, India, \",\n" +
            "          \"dest_lat\": \"22.7286035\",\n" +
            "          \"dest_long\": \"75.8491222\",\n" +
            "          \"destination_address\": \"Bhopal, Madhya Pradesh, India\",\n" +
            "          \"box_count\": \"3\",\n" +
            "          \"is_helper\": \"0\",\n" +
            "          \"goods_desc\": \"\",\n" +
            "          \"dest_contact_name\": \"kim\",\n" +
            "          \"dest_contact_no\": \"5550000006\",\n" +
            "          \"est_fare\": \"300\",\n" +
            "          \"tax\": null,\n" +
            "          \"base_fare\": null,\n" +
            "          \"cancellation_charges\": null,\n" +
            "          \"helper_amount\": \"100\",\n" +
            "          \"box_amount\": \"300\",\n" +
            "          \"total_amount\": \"300\",\n" +
            "          \"order_status\": \"0\",\n" +
            "          \"payment_status\": \"0\",\n" +
            "          \"is_payment_due\": \"0\",\n" +
            "          \"paid_amount\": null,\n" +
            "          \"due_amount\": null,\n" +
            "          \"is_completed\": \"0\",\n" +
            "          \"is_cancelled\": \"0\",\n" +
            "          \"cancel_by\": \"0\",\n" +
            "          \"cancel_reason\": null,\n" +
            "          \"user_payment_type\": \"cash\",\n" +
            "          \"payment_type_id\": null,\n" +
            "          \"payment_type\": null,\n" +
            "          \"created\": \"2018-04-21 11:13:21\",\n" +
            "          \"user_info\": {\n" +
            "            \"user_name\": \"chris taylor\",\n" +
            "            \"email\": \"chris.taylor@mail.example\",\n" +
            "            \"profile_pic\": \"\",\n" +
            "            \"country_code\": \"+91\",\n" +
            "            \"phone\": \"5550000004\",\n" +
            "            \"address\": \"\",\n" +
            "            \"city_name\": null,\n" +
            "            \"country_name\": \"Egypt\"\n" +
            "          }\n" +
            "        }\n" +
            "      ]\n" +
            "    }\n" +
            "  ]\n" +
            "}";

    /**
     * Notification-shaped JSON whose value types are mixed. Most numbers arrive as quoted strings,
     * but trip_status and notification_id are bare numbers, so code reading them must ask for the
     * matching type. The item_detail field is itself a JSON array stored as a string: the Java
     * escape \\\" becomes \" in this string, and one JSON parse turns that into a plain quote,
     * leaving text that needs a second parse to yield the item objects. In the same way, \\n in
     * source_address becomes a real newline after parsing.
     */
    public static final String vJSON_STRING = "{\n" +
            "  \"sub_type\": \"1\",\n" +
            "  \"notification_type\": \"5\",\n" +
            "  \"total_count\": \"10\",\n" +
            "  \"message_arabic\": \" تم قبول طلبك بواسطة\",\n" +
            "  \"message\": \"Fleet admin assign you a truck sharing order.\",\n" +
            "  \"data_array\": {\n" +
            "    \"order_date\": \"2018-04-20\",\n" +
            "    \"trip_id\": \"TRIP2018040001\",\n" +
            "    \"driver_id\": \"180\",\n" +
            "    \"trip_status\": 1,\n" +
            "    \"order_data\": [\n" +
            "      {\n" +
            "        \"is_helper\": \"1\",\n" +
            "        \"user_name\": \"alex morgan\",\n" +
            "        \"box_amount\": \"400\",\n" +
            "        \"is_completed\": \"0\",\n" +
            "        \"source_long\": \"75.86357731372118\",\n" +
            "        \"order_status\": \"4\",\n" +
            "        \"helper_amount\": \"100\",\n" +
            "        \"dest_lat\": \"23.2599333\",\n" +
            "        \"source_address\": \"12 Sample Street, Indore, India, \",\n" +
            "        \"user_phone\": \"+20 5550000001\",\n" +
            "        \"cancel_by\": \"0\",\n" +
            "        \"current_time\": \"2018-04-19 10:36:06\",\n" +
            "        \"box_count\": \"4\",\n" +
            "        \"user_email\": \"alex.morgan@mail.example\",\n" +
            "        \"trip_id\": \"TRIP2018040001\",\n" +
            "        \"destination_address\": \"Bhopal, Madhya Pradesh, India\",\n" +
            "        \"dest_long\": \"77.412615\",\n" +
            "        \"payment_status\": \"0\",\n" +
            "        \"item_detail\": \"[{\\\"item_id\\\":\\\"1\\\",\\\"item_name\\\":\\\"TV\\\",\\\"item_name_ar\\\":\\\"TV\\\",\\\"quantity\\\":\\\"1\\\",\\\"unit_box_space\\\":\\\"0.2\\\",\\\"total_box_space\\\":\\\"0.2\\\"},{\\\"item_id\\\":\\\"2\\\",\\\"item_name\\\":\\\"Sofa\\\",\\\"item_name_ar\\\":\\\"Sofa\\\",\\\"quantity\\\":\\\"1\\\",\\\"unit_box_space\\\":\\\"0.7\\\",\\\"total_box_space\\\":\\\"0.7\\\"}]\",\n" +
            "        \"user_pic\": \"\",\n" +
            "        \"user_id\": \"356\",\n" +
            "        \"total_amount\": \"400\",\n" +
            "        \"dest_contact_name\": \"tesst\",\n" +
            "        \"dest_contact_no\": \"53453454\",\n" +
            "        \"user_payment_type\": \"cash\",\n" +
            "        \"order_id\": \"ORD2018040005\",\n" +
            "        \"source_lat\": \"22.729532216238262\",\n" +
            "        \"is_cancelled\": \"0\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"is_helper\": \"1\",\n" +
            "        \"user_name\": \"sam rivera\",\n" +
            "        \"box_amount\": \"400\",\n" +
            "        \"is_completed\": \"0\",\n" +
            "        \"source_long\": \"75.893696\",\n" +
            "        \"order_status\": \"4\",\n" +
            "        \"helper_amount\": \"100\",\n" +
            "        \"dest_lat\": \"23.231116\",\n" +
            "        \"source_address\": \"sample colony indore\",\n" +
            "        \"user_phone\": \"+91 5550000002\",\n" +
            "        \"cancel_by\": \"0\",\n" +
            "        \"current_time\": \"2018-04-19 10:36:07\",\n" +
            "        \"box_count\": \"4\",\n" +
            "        \"user_email\": \"sam.rivera@mail.example\",\n" +
            "        \"trip_id\": \"TRIP2018040001\",\n" +
            "        \"destination_address\": \"example colony bhopal\",\n" +
            "        \"dest_long\": \"77.433592\",\n" +
            "        \"payment_status\": \"0\",\n" +
            "        \"item_detail\": \"[{\\\"item_id\\\":\\\"1\\\",\\\"item_name\\\":\\\"TV\\\",\\\"item_name_ar\\\":\\\"TV\\\",\\\"quantity\\\":\\\"1\\\",\\\"unit_box_space\\\":\\\"0.2\\\",\\\"total_box_space\\\":\\\"0.2\\\"},{\\\"item_id\\\":\\\"2\\\",\\\"item_name\\\":\\\"Sofa\\\",\\\"item_name_ar\\\":\\\"Sofa\\\",\\\"quantity\\\":\\\"1\\\",\\\"unit_box_space\\\":\\\"0.7\\\",\\\"total_box_space\\\":\\\"0.7\\\"}]\",\n" +
            "        \"user_pic\": \"http://media.example/lorry_winsh/images/profile_images/99019.png\",\n" +
            "        \"user_id\": \"358\",\n" +
            "        \"total_amount\": \"400\",\n" +
            "        \"dest_contact_name\": \"tesst\",\n" +
            "        \"dest_contact_no\": \"53453454\",\n" +
            "        \"user_payment_type\": \"cash\",\n" +
            "        \"order_id\": \"ORD2018040006\",\n" +
            "        \"source_lat\": \"22.753285\",\n" +
            "        \"is_cancelled\": \"0\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"is_helper\": \"1\",\n" +
            "        \"user_name\": \"Jordan Lee Ios\",\n" +
            "        \"box_amount\": \"200\",\n" +
            "        \"is_completed\": \"0\",\n" +
            "        \"source_long\": \"75.804593\",\n" +
            "        \"order_status\": \"4\",\n" +
            "        \"helper_amount\": \"100\",\n" +
            "        \"dest_lat\": \"23.290790\",\n" +
            "        \"source_address\": \"airport indore\\n\",\n" +
            "        \"user_phone\": \"+91 5550000003\",\n" +
            "        \"cancel_by\": \"0\",\n" +
            "        \"current_time\": \"2018-04-19 10:36:07\",\n" +
            "        \"box_count\": \"2\",\n" +
            "        \"user_email\": \"jordan.lee@mail.example\",\n" +
            "        \"trip_id\": \"TRIP2018040001\",\n" +
            "        \"destination_address\": \"airport bhopal\",\n" +
            "        \"dest_long\": \"77.335660\",\n" +
            "        \"payment_status\": \"0\",\n" +
            "        \"item_detail\": \"[{\\\"item_id\\\":\\\"1\\\",\\\"item_name\\\":\\\"TV\\\",\\\"item_name_ar\\\":\\\"TV\\\",\\\"quantity\\\":\\\"1\\\",\\\"unit_box_space\\\":\\\"0.2\\\",\\\"total_box_space\\\":\\\"0.2\\\"},{\\\"item_id\\\":\\\"2\\\",\\\"item_name\\\":\\\"Sofa\\\",\\\"item_name_ar\\\":\\\"Sofa\\\",\\\"quantity\\\":\\\"1\\\",\\\"unit_box_space\\\":\\\"0.7\\\",\\\"total_box_space\\\":\\\"0.7\\\"}]\",\n" +
            "        \"user_pic\": \"http://media.example/lorry_winsh/images/profile_images/99759.png\",\n" +
            "        \"user_id\": \"324\",\n" +
            "        \"total_amount\": \"200\",\n" +
            "        \"dest_contact_name\": \"tesst\",\n" +
            "        \"dest_contact_no\": \"53453454\",\n" +
            "        \"user_payment_type\": \"cash\",\n" +
            "        \"order_id\": \"ORD2018040007\",\n" +
            "        \"source_lat\": \"22.727815\",\n" +
            "        \"is_cancelled\": \"0\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"notification_id\": 3267,\n" +
            "    \"order_time\": \"11:30:00\",\n" +
            "    \"sender_id\": \"\"\n" +
            "  }\n" +
            "}";

    /**
     * Joins by plain concatenation, with no encoding, trimming or slash handling. An empty apiName
     * yields MAIN_URL alone, and a null one yields MAIN_URL followed by the four letters null. A
     * path with a leading slash yields a double slash after the base, and characters that need
     * escaping in a URL pass through unchanged.
     */
    public static String getMethodUrl(String apiName) {

        // MAIN_URL is a compile-time constant, so for a given apiName every call returns an equal
        // string, built afresh each time because apiName is only known at run time.
        return Constants.MAIN_URL + apiName;
    }
}
