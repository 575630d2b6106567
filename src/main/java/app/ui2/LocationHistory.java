package app.ui2;

import expense.model.SubstituteUser;

import java.util.ArrayList;

/**
 * Shared static list, null until assigned elsewhere.
 */
public class LocationHistory {
    public static ArrayList<SubstituteUser> locations;
}
