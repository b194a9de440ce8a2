/*
 * Final setup wizard step, which exposes to its view the first vacation kind returned by
 * VacationKindService.getAll; it expects that result to hold at least one kind.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;

@Scanned
public class InitVacationManagerData_DoneStep extends InitVacationManagerDataFormSupport {

    private VacationKindService vacationKindService;

    public InitVacationManagerData_DoneStep(VacationKindService vacationKindService) {
        this.vacationKindService = vacationKindService;
    }

    public VacationKindModel getFirstVacationKind()
    {
        return vacationKindService.getAll().get(0);
    }
}
