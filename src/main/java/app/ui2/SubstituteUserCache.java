/*
 * Static list of SubstituteUser objects shared across the app; it is null until some code assigns
 * it.
 */
package app.ui2;

import expense.model.SubstituteUser;

import java.util.ArrayList;

public class SubstituteUserCache {
    public static ArrayList<SubstituteUser> users;
}
