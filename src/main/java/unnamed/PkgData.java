/*
 * Holds one row of the package table as a mutable value: package name, category code, game genre
 * and a categorized-by integer. Null constructor arguments leave the field defaults in place.
 * toContentValues writes the fields back under the table's column names for PackageDatabaseHelper.
 */
package unnamed;

import android.content.ContentValues;

public class PkgData {
    private static final String TAG = PkgData.class.getSimpleName();
    private String pkgName = null;
    /**
     * Defaults kept when init receives null: categoryCode "undefined", gameGenre "N/A",
     * categorizedBy 0.
     */
    private String categoryCode = "undefined";
    private String gameGenre = "N/A";
    private int categorizedBy = 0;

    public PkgData(String pkgName, String categoryCode, String gameGenre, int categorizedBy) {
        init(pkgName, categoryCode, gameGenre, categorizedBy);
    }

    public PkgData(String pkgName, String categoryCode, int categorizedBy) {
        String gameGenre = "N/A";
        init(pkgName, categoryCode, gameGenre, categorizedBy);
    }

    private void init(String pkgName, String categoryCode, String gameGenre, int categorizedBy) {
        GameLog.logInfo(TAG, "PkgData(), pkgName: " + pkgName);
        // Null arguments are skipped so the defaults survive; for example PkgData("a", null, null,
        // 2) keeps category "undefined" and genre "N/A".
        if (pkgName != null) {
            this.pkgName = pkgName;
        }
        if (categoryCode != null) {
            this.categoryCode = categoryCode;
        }
        if (gameGenre != null) {
            this.gameGenre = gameGenre;
        }
        setCategorizedBy(categorizedBy);
    }

    public void setCategoryCode(String newCategoryCode) {
        // Unlike the constructors, this setter accepts null, which toContentValues then omits and
        // isGame treats as not a game.
        this.categoryCode = newCategoryCode;
    }

    public void setCategorizedBy(int newCategorizedBy) {
        this.categorizedBy = newCategorizedBy;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public String getCategoryCode() {
        return this.categoryCode;
    }

    public int getCategorizedBy() {
        return this.categorizedBy;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Null fields are left out, so an update keeps the stored column and an insert leaves it
        // NULL; categorized_by is always written.
        if (this.pkgName != null) {
            values.put("package_name", this.pkgName);
        }
        if (this.categoryCode != null) {
            values.put("category_code", this.categoryCode);
        }
        if (this.gameGenre != null) {
            values.put("game_genre", this.gameGenre);
        }
        values.put("categorized_by", this.categorizedBy);
        return values;
    }

    public boolean isGame() {
        if (this.categoryCode == null || !this.categoryCode.equals("game")) {
            return false;
        }
        return true;
    }
}
