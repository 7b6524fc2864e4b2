/*
 * A weighted solver term; a null expression means no term.
 */
package com.pelnotra.MoRe_elk.alg.layered.p3order.mes;

import com.google.ortools.sat.LinearArgument;

interface IObjective {
   long getCoeff();

   LinearArgument getExpression();
}
