/*
 * Holds every text the client shows as a public static String that other code reads by name; none
 * is final, so code that assigns one changes what every later read of it gets.
 */
package unnamed;

/**
 * Texts shown by the client.
 */
public final class Strings {
    public static String typeEquip = "Trang bị";
    public static String typeUse = "Sử dụng";
    public static String typeEtc = "Khác";
    public static String closeLabel = "Đóng";
    public static String confirmLabel = "Xác nhận";
    public static String selectLabel = "Chọn";
    public static String emptyInputMessage = "Vui lòng nhập đủ thông tin";
    public static String generalHeader = "Chung";
    public static String levelHeader = "Cấp";
    public static String hiddenLabel = "...";
    public static String itemListTitle = "Danh sách";
    public static String unitLabel = "xu";
    public static String altUnitLabel = "ngọc";
    public static String viewLabel = "Xem";
    public static String viewMessage = "Xem tin nhắn";
}
