/*
 * Empty filter type for document types that holds no criteria.
 */
package bps.module.famerp.filter;

public class DocumentTypeFilter {
}
