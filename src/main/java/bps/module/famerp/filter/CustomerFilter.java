/*
 * Empty filter type for customers that holds no criteria.
 */
package bps.module.famerp.filter;

public class CustomerFilter {
}
