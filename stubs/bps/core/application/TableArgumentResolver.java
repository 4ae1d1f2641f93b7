// Stand-in for the host platform, which is not in this repository: builds a list handler's Table from its @DefaultOrder; the request
// params order and asc override it. The table goes into the model as "table".
package bps.core.application;

import bps.core.annotation.DefaultOrder;
import bps.core.repository.Table;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class TableArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return Table.class.equals(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest request, WebDataBinderFactory binderFactory) {
        DefaultOrder defaultOrder = parameter.getParameterAnnotation(DefaultOrder.class);
        Table<Object> table = new Table<>();
        String order = request.getParameter("order");
        String asc = request.getParameter("asc");
        if (defaultOrder != null) {
            table.setName(defaultOrder.name());
            table.setOrder(defaultOrder.order());
            table.setAsc(defaultOrder.asc());
        }
        if (order != null && !order.isEmpty())
            table.setOrder(order);
        if (asc != null)
            table.setAsc(Boolean.parseBoolean(asc));
        mavContainer.addAttribute("table", table);
        return table;
    }
}
