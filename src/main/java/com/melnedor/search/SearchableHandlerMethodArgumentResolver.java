/*
 * Supplies a Searchable to Spring MVC handler parameters declared as Searchable, building it from
 * request parameters. The SearchCfg comes from the parameter's SearchCfgDefault annotation or from
 * the configured fallback. resolveArgument hands that config a value provider that reads each
 * requested name under a computed prefix, trims the values and treats a lone blank value as
 * absent. With no annotation and no fallback, the argument resolves to null.
 */
package com.melnedor.search;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class SearchableHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {


    private static final String DEFAULT_PREFIX = "";


    private static final String DEFAULT_QUALIFIER_DELIMITER = "_";


    /**
     * Null by default, so an unannotated Searchable parameter resolves to null unless
     * setFallbackSearchCfg has been called.
     */
    private static final SearchCfg DEFAULT_FALLBACK_SEARCHCFG = null;

    private String prefix = DEFAULT_PREFIX;


    private String qualifierDelimiter = DEFAULT_QUALIFIER_DELIMITER;


    private SearchCfg fallbackSearchCfg = DEFAULT_FALLBACK_SEARCHCFG;


    private boolean autoTrimValue = true;

    /**
     * Matches the exact declared type only, so a parameter typed as SearchItem is not handled by
     * this resolver.
     */
    public boolean supportsParameter(MethodParameter parameter) {
        return Searchable.class.equals(parameter.getParameterType());
    }

    @Override
    public Searchable resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                      NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        SearchCfg cfg = getDefaultFromAnnotationOrFallback(parameter);
        if (cfg == null) {
            return null;
        }
        final NativeWebRequest req = webRequest;
        // Computed once and captured by the provider, so every name the SearchCfg asks for is
        // looked up with the same prefix.
        final String prefix = getParameterNamePrefix(parameter);
        return cfg.resolve(new SearchCfg.ValueProvider() {
            @Override
            public Object[] get(String name) {
                String[] vals = req.getParameterValues(prefix + name);
                if (vals == null || vals.length == 0) {
                    return null;
                }

                // Trims each element of vals in place, so " abc " becomes "abc" before the
                // emptiness check below.
                if (autoTrimValue) {
                    for (int i = 0; i < vals.length; i++) {
                        vals[i] = StringUtils.trim(vals[i]);
                    }
                }

                // A single value that is empty after trimming yields null, the same as an absent
                // parameter; when there are several values, all of them are passed on even if some
                // are empty.
                if (vals.length == 1 && StringUtils.isEmpty(vals[0])) {
                    return null;
                }
                return vals;
            }
        });


    }


    protected SearchCfg getDefaultFromAnnotationOrFallback(MethodParameter methodParameter) {
        if (methodParameter.hasParameterAnnotation(SearchCfgDefault.class)) {
            return getDefaultSearchCfgFrom(methodParameter);
        }
        return fallbackSearchCfg;
    }


    /**
     * Expects the annotation to be present, which getDefaultFromAnnotationOrFallback checks before
     * calling.
     */
    protected static SearchCfg getDefaultSearchCfgFrom(MethodParameter parameter) {
        SearchCfgDefault defaults = parameter.getParameterAnnotation(SearchCfgDefault.class);
        return new SearchCfg(defaults.value(), defaults.delimiter(), defaults.fallbackOperator(), defaults.ignorePrefix());
    }


    protected String getParameterNamePrefix(MethodParameter parameter) {
        StringBuilder builder = new StringBuilder(prefix);
        if (parameter != null && parameter.hasParameterAnnotation(Qualifier.class)) {
            builder.append(parameter.getParameterAnnotation(Qualifier.class).value());
            builder.append(qualifierDelimiter);
        }
        return builder.toString();
    }


    public void setPrefix(String prefix) {
        // A null prefix becomes the empty string, and a null delimiter in the next setter falls
        // back to "_".
        this.prefix = prefix == null ? "" : prefix;
    }


    public void setQualifierDelimiter(String qualifierDelimiter) {
        this.qualifierDelimiter = qualifierDelimiter == null ? DEFAULT_QUALIFIER_DELIMITER : qualifierDelimiter;
    }


    public void setFallbackSearchCfg(SearchCfg fallbackSearchCfg) {
        this.fallbackSearchCfg = fallbackSearchCfg;
    }

    public void setAutoTrimValue(boolean autoTrimValue) {
        this.autoTrimValue = autoTrimValue;
    }

}
