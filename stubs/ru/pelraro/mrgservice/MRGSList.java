/*
 * Stand-in for the MRGS SDK's MRGSList: a list of its JSON-like data.
 */
package ru.pelraro.mrgservice;

import java.util.ArrayList;

public class MRGSList extends ArrayList<Object>
{
}
