/*
 * Runs the plug-in's test classes as one JUnit 4 suite, in the listed order.
 */
package com.galroto.desktop.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({ SmokeTest.class, SiteViewTest.class, CloneTest.class, ApiTest.class, NewsViewTest.class, SearchViewTest.class, StopTest.class })
public class AllTests {
}
